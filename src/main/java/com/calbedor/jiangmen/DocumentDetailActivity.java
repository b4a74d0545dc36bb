/*
 * Shows one news document and its comments. A background thread loads the channel name and the
 * detail document, then posts numbered messages to a Handler built on the UI thread, and that
 * Handler updates the views. A document whose params hold "wpage" is written to a local HTML file
 * and shown in the WebView; any other document fills native views with its title, time, source,
 * text, a video, an image or image gallery, and links to attachments. A tab flips the container
 * with a two-stage 3D rotation between the original page and the comments page. Comments load
 * lazily and one page at a time; posting a comment tags the author with a city taken from
 * preferences or from reverse-geocoding the device location. Horizontal flings replace this
 * activity with the previous or next document.
 */
package com.calbedor.jiangmen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.jiangmen.adapter.CommentsAdapter;
import com.calbedor.jiangmen.adapter.ImageSwitcherAdapter;
import com.calbedor.jiangmen.asyncimage.AsyncImageLoader;
import com.calbedor.jiangmen.asyncimage.ImageCallback;
import com.calbedor.jiangmen.asyncimage.MyImageCallback;
import com.calbedor.jiangmen.imagezoom.ImageViewZoomActivity;
import com.calbedor.jiangmen.manage.ServerConfigInfoHelper;
import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.oauth.OAuth2Util;
import com.calbedor.persistent.Appendix;
import com.calbedor.persistent.Channel;
import com.calbedor.persistent.Comment;
import com.calbedor.persistent.DetailDocument;
import com.calbedor.persistent.Document;
import com.calbedor.service.ChannelService;
import com.calbedor.service.CommentService;
import com.calbedor.service.DocumentService;
import com.calbedor.util.AppConstants;
import com.calbedor.util.CMyLog;
import com.calbedor.util.DensityUtil;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.JavaScriptInterfaceBase;
import com.calbedor.util.Rotate3dAnimation;
import com.calbedor.util.StringHelper;
import com.calbedor.util.TextViewUtil;
import com.calbedor.util.Tool;
import com.calbedor.view.CMyTextView;
import com.calbedor.view.MyScrollView;
import com.calbedor.widget.GuideGallery;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 正文详细界面
 */
public class DocumentDetailActivity extends Activity implements
		GestureDetector.OnGestureListener {
	
	
	/**
	 * Set from the "ispush" extra; when true the bottom bar and comments page are hidden and
	 * onFling does nothing.
	 */
	private boolean isPush;
	
	private Button listMoreBtn;
	/**
	 * Set from the "showotherinfo" extra; when false the header, time, source, bottom bar and
	 * comments page are hidden and flings are ignored.
	 */
	private boolean m_bShowOtherInfo = true;
	/**
	 * Filled by pre4Share and read by the share dialog; it is passed on only when non-null.
	 */
	private String sAbstract;
	private String sTitle;
	private String sPcUrl;
	private GestureDetector detector;
	private TextView m_oNoInfo;
	private WebView m_oWebView;
	/**
	 * Index of the gallery dot currently drawn as current; changePointView moves it.
	 */
	protected int m_nSwitcherPicPosition = 0;
	private RelativeLayout m_oShowCommentTab;
	private ViewGroup m_oContainer;
	private TextView mDocTitle, mReleaseTime, mDocContent, mSource,
			m_oAttachments;
	private LinearLayout m_oReply_img_layout, m_oReply_edittext_layout;
	/**
	 * Set before the first comments request starts, so later taps on the comment tab only flip the
	 * view and do not fetch page 1 again.
	 */
	private boolean m_bHasLoadComments = false;
	private RelativeLayout loadingLayout;
	private int m_nDocId, m_nChannelId;
	private ImageButton mReturn, m_oReplyButton, m_oReplyImgButton;
	private ImageView mImage, mRefresh;
	private GuideGallery mImagesGallery;
	private String m_sDocUrl;
	private MyScrollView m_oContent;
	private AsyncImageLoader asyncImageLoader;
	private String sData;
	private ListView m_oCommentsListView;
	
	/**
	 * Appendixes of the WebView document, kept so the page's JavaScript can map an image file name
	 * to a gallery index.
	 */
	private List m_oAppendixs;

	private RelativeLayout mHeaderLayout;
	private FrameLayout mBottomframelayout;
	private LinearLayout mOtherinfoLayout;
	private CMyTextView mChannelName;
	private EditText m_oReplyEditText;
	private InputMethodManager inputMethodManager;
	private CommentsAdapter m_oCommentsAdapter;
	private List m_oCommentDataList;
	private Handler m_oHandler;
	private RelativeLayout m_oPlaybtnbg;
	private RelativeLayout m_oImagesGalleryHolder;
	private ProgressBar mProgressbar;
	private RelativeLayout m_oDetailPageComments;
	private LinearLayout m_oCommentContainer;
	private ImageView m_oShareButton;
	private RelativeLayout m_oShareTab;
	private RelativeLayout m_oShow_original;
	private RelativeLayout m_oComments_share_tab;
	private ImageButton m_oComments_page_reply_button;
	private EditText m_oComments_page_reply_edittext;
	private ImageButton m_oComments_page_reply_img_button;
	private LinearLayout m_oComments_page_reply_img_layout;
	private LinearLayout m_oComments_page_reply_edittext_layout;
	private String mCommentUrl;
	/**
	 * Number of the last comment page loaded; page 1 comes from the comment tab, and each
	 * non-empty "more" result raises it by one.
	 */
	private int mCommentCurrPageIndex = 1;
	/**
	 * Footer holding the "more" button; it is added to or removed from the comment list depending
	 * on whether the first page was full.
	 */
	private View m_oBottomMoreLayout = null;
	/**
	 * Makes WebView settings and the JavaScript bridge get applied only once, even when a refresh
	 * loads the document again.
	 */
	private boolean bWebViewInited = false;

	private LocationManager locationManager;
	private Location mLocation;

	/**
	 * Extensions compared case-insensitively and without the dot by isImage.
	 */
	private static String[] m_oImageFileExt = { "gif", "png", "bmp", "jpeg", "jpg" };
	/**
	 * Tracks whether m_oBottomMoreLayout is attached, so setListFooterView never adds it twice or
	 * removes it when absent.
	 */
	protected boolean m_bFooterViewAdded;
	private LinearLayout m_oDetailPageOriginal;
	private View loadMoreView;

	

	/** Called when the activity is first created. */	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up before the handler and setData run, because setData changes their
		// visibility at once and its thread posts to m_oHandler, which must already exist.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.doc_detail_layout);
		
		asyncImageLoader = new AsyncImageLoader(this);

		detector = new GestureDetector(this);
		findViewsById();
		m_oContent.setGestureDetector(detector);

		//创建消息处理器
		initHandler();

		//设置界面数据
		setData();

		//为各项按钮注册监听函数
		setOnClickListener();
		
		initLocation();
		
		initCommentUrl();
		
		ActivityManager.getInstance().addActivity(this);
	}
	
	/**
	 * Called from handler case 0 before setAdapter, as older ListView versions require for
	 * addFooterView. With a page size of 10, a first page of 10 comments gets the footer and a
	 * page of 7 does not, since a short page means there is nothing more to load.
	 */
	private void setListFooterView() {
		if (m_oCommentDataList.size() >= AppConstants.COMMENT_PAGE_SIZE) {
			if (!m_bFooterViewAdded) {
				CMyLog.i("", "add bottom more");
				this.m_oCommentsListView.addFooterView(m_oBottomMoreLayout);
				m_bFooterViewAdded = true;
			}
		} else {
			if (m_bFooterViewAdded) {
				CMyLog.i("", "remove bottom more");
				this.m_oCommentsListView.removeFooterView(m_oBottomMoreLayout);
				m_bFooterViewAdded = false;
			}
		}
	}

	/**
	 * Builds the footer once: the more_layout button is nested inside bottom_more_layout and given
	 * list layout params so the ListView can host it as a full-width row.
	 */
	private void initBottomMoreLayout() {
		this.m_oBottomMoreLayout = getLayoutInflater().inflate(
				R.layout.bottom_more_layout, null);
		this.loadMoreView = getLayoutInflater().inflate(R.layout.more_layout, null);
		this.listMoreBtn = (Button) loadMoreView.findViewById(R.id.show_more_button);
		this.listMoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listMoreBtnOnClick(v);
			}
		});
		LinearLayout bottomMore = (LinearLayout) this.m_oBottomMoreLayout
				.findViewById(R.id.bottom_more);
		bottomMore.addView(loadMoreView);
		this.m_oBottomMoreLayout.setVisibility(View.VISIBLE);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		this.m_oBottomMoreLayout.setLayoutParams(params);
	}
	/**
	 * Shows the loading text, then on a worker thread waits two seconds, fetches the next page and
	 * posts up to two messages: case 5 appends the comments and case 6 resets the button text,
	 * with arg1 1 meaning more may follow and 0 meaning none were returned.
	 */
	public void listMoreBtnOnClick(View listMoreBtn) {
		Button tempBtn = null;
		if (listMoreBtn.getId() == R.id.show_more_button) {
			tempBtn = (Button) listMoreBtn;
			tempBtn.setText(R.string.loading);
		}

		// Copied into a final local so the anonymous Runnable can hand the button back to the UI
		// thread, where its text is changed.
		final Button showMoreBtn = tempBtn;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
						List list = loadCommentsData();
						if (list != null && list.size() > 0) {
							Message commentsMsg = m_oHandler
									.obtainMessage(102);
							commentsMsg.obj = list;
							// The what set here replaces the one given to obtainMessage, so this
							// message is handled by case 5, which appends the list.
							commentsMsg.what = 5;
							m_oHandler.sendMessage(commentsMsg);
							
							Message msg = m_oHandler.obtainMessage(6);
							msg.obj = showMoreBtn;
							msg.arg1 = 1;
							m_oHandler.sendMessage(msg);
						} else {
							Message msg = m_oHandler.obtainMessage(6);
							msg.obj = showMoreBtn;
							msg.arg1 = 0;
							m_oHandler.sendMessage(msg);
						}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Stops when the adapter holds fewer items than the loaded pages could fill. With a
			// page size of 10 and page index 2, a count of 20 fetches page 3, while a count of 15
			// returns null because the last page was short.
			private List loadCommentsData() {
				int nCurrSize = m_oCommentsAdapter.getCount();
				if (mCommentCurrPageIndex * AppConstants.COMMENT_PAGE_SIZE > nCurrSize) {
					return null;
				}
				CommentService commentService = new CommentService();
				return commentService.getCommentList(m_nDocId,
						mCommentCurrPageIndex + 1, AppConstants.COMMENT_PAGE_SIZE, 
						sData, mCommentUrl);
			}
		});
		thread.start();	
	}
	
	/**
	 * Derives the comment endpoint from the configured base URL by forcing a trailing slash and
	 * appending "comment", so a base of host/api becomes host/api/comment. On failure mCommentUrl
	 * stays null.
	 */
	private void initCommentUrl() {
		try {
			String url = ServerConfigInfoHelper.getConfigInfo(this, AppConstants.COMMENT_URL);
			url = StringHelper.setStrEndWith(url, "/");
			mCommentUrl = url + "comment";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the last known network position if there is one. Otherwise it asks the network provider
	 * (only when enabled) and GPS for updates at most every 1000 ms and 100000 m apart;
	 * locationListener keeps the first fix and unregisters itself.
	 */
	private void initLocation() {
		if (locationManager == null) {
			locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		}
		mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (mLocation == null) {
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 1000, 100000, 
						locationListener);	
			}
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 100000, 
					locationListener);
		}
	}
	
	/**
	 * The original page and the comments page reuse the same child ids. Views of the comments page
	 * are therefore looked up inside m_oDetailPageComments, while Activity-level lookups get the
	 * first match in the whole hierarchy.
	 */
	private void findViewsById() {
		this.mHeaderLayout = ((RelativeLayout) findViewById(R.id.detaildocheader));
		this.mOtherinfoLayout = ((LinearLayout) findViewById(R.id.otherinfo));
		this.mBottomframelayout = ((FrameLayout) findViewById(R.id.bottom_framelayout));
		this.mRefresh = ((ImageView) findViewById(R.id.refresh));
		this.mProgressbar = ((ProgressBar) findViewById(R.id.top_progressbar));
		
		this.mReturn = ((ImageButton) findViewById(R.id.doc_detail_return_btn));
		this.mChannelName = ((CMyTextView) findViewById(R.id.doc_detail_channel_name));
		this.mDocTitle = ((TextView) findViewById(R.id.doc_title));
		this.mReleaseTime = ((TextView) findViewById(R.id.release_time));
		this.mSource = ((TextView) findViewById(R.id.doc_source));
		this.mImage = ((ImageView) findViewById(R.id.doc_at_img));
		this.m_oImagesGalleryHolder = (RelativeLayout) findViewById(R.id.doc_at_imgs);
		this.m_oImagesGalleryHolder.setVisibility(View.GONE);
		this.mImagesGallery = (GuideGallery) findViewById(R.id.image_wall_gallery);
		this.mDocContent = ((TextView) findViewById(R.id.doc_content));
		this.m_oShareTab = ((RelativeLayout) findViewById(R.id.share_tab));
		this.m_oReplyImgButton = ((ImageButton) findViewById(R.id.reply_img_button));
		this.m_oReplyEditText = ((EditText) findViewById(R.id.reply_edittext));
		this.m_oReply_img_layout = ((LinearLayout) findViewById(R.id.bottom_buttonlayout));
		this.m_oReply_edittext_layout = ((LinearLayout) findViewById(R.id.reply_edittext_layout));
		this.inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		this.m_oReplyButton = ((ImageButton) findViewById(R.id.reply_button));
		this.m_oShowCommentTab = ((RelativeLayout) findViewById(R.id.toogle_tab));
		this.m_oContainer = ((ViewGroup) findViewById(R.id.container));
		this.m_oDetailPageOriginal = (LinearLayout) findViewById(R.id.detail_page_original);
		this.m_oDetailPageComments = ((RelativeLayout) findViewById(R.id.detail_page_comments));
		this.m_oComments_share_tab = ((RelativeLayout) this.m_oDetailPageComments
				.findViewById(R.id.share_tab));
		// The comments page has no share tab, and its toggle tab is relabelled so that it leads
		// back to the original text.
		this.m_oComments_share_tab.setVisibility(View.GONE);
		this.m_oShow_original = ((RelativeLayout) this.m_oDetailPageComments
				.findViewById(R.id.toogle_tab));
		TextView tvText = (TextView)this.m_oShow_original.findViewById(R.id.show_comment_title);
		tvText.setText(R.string.original_tab_text);
		this.m_oComments_page_reply_button = ((ImageButton) this.m_oDetailPageComments
				.findViewById(R.id.reply_button));
		this.m_oComments_page_reply_img_button = ((ImageButton) this.m_oDetailPageComments
				.findViewById(R.id.reply_img_button));
		this.m_oComments_page_reply_edittext = ((EditText) this.m_oDetailPageComments
				.findViewById(R.id.reply_edittext));
		this.m_oComments_page_reply_img_layout = ((LinearLayout) this.m_oDetailPageComments
				.findViewById(R.id.bottom_buttonlayout));
		this.m_oComments_page_reply_edittext_layout = ((LinearLayout) this.m_oDetailPageComments
				.findViewById(R.id.reply_edittext_layout));
		this.m_oCommentsListView = ((ListView) this.m_oDetailPageComments
				.findViewById(R.id.show_comments_list));
		this.m_oCommentContainer = ((LinearLayout) this.m_oDetailPageComments
				.findViewById(R.id.comment_container));
		this.m_oContent = ((MyScrollView) findViewById(R.id.content));
		this.loadingLayout = ((RelativeLayout) findViewById(R.id.loading_layout));
		this.m_oNoInfo = ((TextView) findViewById(R.id.no_info));
		this.m_oPlaybtnbg = ((RelativeLayout) findViewById(R.id.playvideoBtnBg));
		this.m_oShareButton = ((ImageView) findViewById(R.id.share_btn));

		// Must run before any case 0 message, because setListFooterView attaches this footer.
		initBottomMoreLayout();

		this.m_oAttachments = ((TextView) findViewById(R.id.attachments));
		this.m_oWebView = (WebView) findViewById(R.id.webview);
	}
	
	/**
	 * Message codes: 0 first comment page, 1 document loaded, 2 load failed, 3 channel title, 4
	 * comment post reply, 5 further comment page, 6 "more" button text, 7 image gallery ready.
	 * Workers post these so that all view changes happen on the UI thread that created this
	 * Handler.
	 */
	private void initHandler() {
		m_oHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what){
				case 0:
					// A fresh adapter replaces any earlier one; later pages are appended through
					// case 5 instead.
					m_oCommentDataList = (List) msg.obj;
					setListFooterView();
					m_oCommentsAdapter = new CommentsAdapter(
							getApplicationContext(), m_oCommentDataList);
					m_oCommentsListView.setAdapter(m_oCommentsAdapter);
					m_oCommentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							m_oCommentContainer.requestFocus();
						}
					});
					break;
					
				case 1:
					DetailDocument detailDoc = (DetailDocument) msg.obj;
					// The "wpage" parameter selects HTML rendering in the WebView; without it the
					// native layout is filled by handData.
					if (detailDoc.getParams().get("wpage") != null) 
					{
						handData4WebView(detailDoc);
						m_oWebView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						m_oNoInfo.setVisibility(View.GONE);
					} else {
						handData(detailDoc);
						loadingLayout.setVisibility(View.GONE);
						m_oContent.setVisibility(View.VISIBLE);
						m_oNoInfo.setVisibility(View.GONE);
					}					
					mRefresh.setVisibility(View.VISIBLE);
					mProgressbar.setVisibility(View.GONE);
					break;

				case 2:
					loadingLayout.setVisibility(View.GONE);
					m_oContent.setVisibility(View.GONE);
					m_oNoInfo.setVisibility(View.VISIBLE);
					mRefresh.setVisibility(View.VISIBLE);
					mProgressbar.setVisibility(View.GONE);
					mBottomframelayout.setVisibility(View.GONE);
					
					// With the bottom bar hidden, the original page's bottom margin is cleared so
					// it fills the frame.
					FrameLayout.LayoutParams errorParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
					errorParams.bottomMargin = 0;
					m_oDetailPageOriginal.setLayoutParams(errorParams);
					
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.common_download_error), Toast.LENGTH_SHORT)
							.show();
					break;
				case 3:
					String title = msg.obj.toString();
					// The channel name is shortened to the view's maximum length before it is
					// shown.
					int maxlength = mChannelName.getMaxLength();
					mChannelName.setText(CMyTextView.filterString(title, maxlength));
					break;
				case 4:
					String response = (String) msg.obj;
					// A response of "1" counts as a successful post; any other text, including the
					// fallback set when the request throws, is shown after the failure prefix.
					if ("1".equals(response)) {
						Toast.makeText(DocumentDetailActivity.this,
								"", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(DocumentDetailActivity.this,
								"\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd:" + response, Toast.LENGTH_SHORT).show();
					}
					break;
				case 5:
					List commentList = (List) msg.obj;
					int nCommentListSize = commentList.size();
					// The page index advances only when the page brought comments, so an empty
					// reply leaves the "more" check where it was.
					if (nCommentListSize > 0) {
						mCommentCurrPageIndex++;
					}
					for (int i = 0; i < commentList.size(); i++) {
						Object comment = commentList.get(i);						
						m_oCommentsAdapter.addItem(comment);
					}
					m_oCommentsAdapter.notifyDataSetChanged();
					break;
				case 6:
					Button btn = (Button) msg.obj;
					int flag = msg.arg1;
					switch (flag) {
						case 0:
							btn.setText(R.string.no_more_comment);
							break;
						case 1:
							btn.setText(R.string.get_more);
							break;
					}
					break;
				case 7:
					List images = (List) msg.obj;
					m_oPlaybtnbg.setVisibility(View.GONE);				
					mImage.setVisibility(View.GONE);
					m_oImagesGalleryHolder.setVisibility(View.VISIBLE);
					mImagesGallery.setAdapter(new MyImageSwitcherAdapter(
							images, DocumentDetailActivity.this, m_nChannelId));
					
					// One dot per gallery image, rebuilt from scratch each time, with the first
					// dot marked current to match the first image shown.
					LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);	
					pointLinear.removeAllViews();
					for (int i = 0; i < images.size(); i++) {
						ImageView pointView = new ImageView(DocumentDetailActivity.this);
						if (i == 0) {
							pointView.setBackgroundResource(R.drawable.feature_point_cur);
						} else {
							pointView.setBackgroundResource(R.drawable.feature_point);
						}
						pointLinear.addView(pointView);
					}
					
					break;
				}
			}
		};
	}
	
	/***
	 * 设置数据
	 */
	private void setData() {
		// Reads channelid, docid and docurl. A document URL that is empty or does not end in
		// ".xml" is rejected with a toast and the activity is finished.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		this.m_nChannelId = bundle.getInt("channelid");
		this.m_nDocId = bundle.getInt("docid");
		this.m_sDocUrl = bundle.getString("docurl");
		if(StringHelper.isEmpty(m_sDocUrl) || !m_sDocUrl.endsWith(".xml"))
		{
			//新闻细节的URL不合法
			Toast.makeText(getApplicationContext(),"",Toast.LENGTH_SHORT).show();
			this.finish();
		}
		this.m_bShowOtherInfo = bundle.getBoolean("showotherinfo");
		if (!m_bShowOtherInfo) {
			this.mReleaseTime.setVisibility(View.GONE);
			this.mOtherinfoLayout.setVisibility(View.GONE);
			this.mHeaderLayout.setVisibility(View.GONE);
			this.mBottomframelayout.setVisibility(View.GONE);
			this.m_oDetailPageComments.setVisibility(View.GONE);
			// Cleared bottom margin lets the original page take the space left by the hidden
			// bottom bar.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			param.bottomMargin = 0;
			this.m_oDetailPageOriginal.setLayoutParams(param);
		}
		
		isPush = bundle.getBoolean("ispush");	
		if (isPush) {
			this.mBottomframelayout.setVisibility(View.GONE);
			this.m_oDetailPageComments.setVisibility(View.GONE);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			param.bottomMargin = 0;
			m_oDetailPageOriginal.setLayoutParams(param);
		}

		this.mRefresh.setVisibility(View.GONE);
		this.mProgressbar.setVisibility(View.VISIBLE);		
		// Runs off the UI thread because the channel lookup and the document load may reach
		// storage or the network. The title message goes out before the document load starts, so
		// the header text is set first.
		Thread thread = new Thread() {
			@Override
			public void run() {
				ChannelService chnlSv = new ChannelService(getApplicationContext());
				try {
					Channel channel = chnlSv.findById(m_nChannelId);
					String channelName = null;
					if (channel != null) {
						channelName = channel.getName();
					}
					// A missing channel or an empty channel name falls back to the configured app
					// name.
					if (StringHelper.isEmpty(channelName)) {
						channelName = ServerConfigInfoHelper.getConfigInfo(
								getApplicationContext(), AppConstants.APP_NAME);
					}
					Message msg = Message.obtain(m_oHandler);
					msg.what = 3;
					msg.obj = channelName;
					m_oHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

				setDocument(false);
			}
		};
		thread.start();
	}

	/**
	 * Runs on a worker thread and reports only through the Handler: case 1 carries the document,
	 * case 2 covers a null result or any exception. The refresh button passes true; the first load
	 * passes false.
	 */
	private void setDocument(boolean _bRefresh) {		
		//获取文档信息数据
		DocumentService docSv = new DocumentService(getApplicationContext());
		try {
			DetailDocument detailDoc = docSv.getDetailDocument(m_nChannelId, 
					m_nDocId, m_sDocUrl, _bRefresh);
			if (detailDoc == null) {
				Message msg = Message.obtain(m_oHandler);
				msg.what = 2;
				m_oHandler.sendMessage(msg);
			} 
			else 
			{
				Message msg = Message.obtain(m_oHandler);
				msg.what = 1;
				msg.obj = detailDoc;
				m_oHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain(m_oHandler);
			msg.what = 2;
			m_oHandler.sendMessage(msg);
		}
	}
	
	private String getRootpath()
	{
		String sRootpath=FilePathHelper.getRootFilePath();
		String sFullRootpath="file:///"+sRootpath;
		if(!FileHelper.fileExists(sRootpath+"/default.css") || 
			!FileHelper.fileExists(sRootpath+"/default.js"))
		{
			//如果默认资源还没有拷贝到本地目录，则使用asset里面的
			sFullRootpath="file:///android_asset";
		}
		CMyLog.i("DocumentDetail", "rootpath:"+sFullRootpath);
		return sFullRootpath;
	}
	
	/**
	 * The page HTML is written to <channel folder>/<docId>.html in UTF-8 and loaded from there, so
	 * document 123 becomes 123.html. Appendixes not yet stored locally are then fetched on a
	 * separate thread.
	 */
	private void handData4WebView(DetailDocument detailDoc) {		
		pre4Share(detailDoc);
		
		String sWpageValue=(String)detailDoc.getParams().get("wpage");
		if(!StringHelper.isEmpty(sWpageValue))
		{
			sWpageValue=sWpageValue.replace("{#rootpath}",getRootpath());
			ChannelService cs=new ChannelService(this);
			try
			{
				String sChannelPath=cs.getLocalChannelPath(m_nChannelId);
				if(!bWebViewInited)
				{
					initWebView();
					bWebViewInited = true;
				}
				String sHtmlPath=sChannelPath+File.separator+m_nDocId+".html";
				FileHelper.writeFile(sHtmlPath,sWpageValue,"utf-8");
				m_oWebView.loadUrl("file:///"+sHtmlPath);
				List appendixList = detailDoc.getAppendix();
				// Kept for MyJavaScriptObject.showimages, which maps a file name clicked in the
				// page to a gallery position.
				m_oAppendixs = appendixList;
				new Thread(new DownloadAppendixes(appendixList)).start();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Turns on JavaScript and exposes MyJavaScriptObject under the name "imagestool", so page
	 * scripts can call showimages. On API 16 and later, scripts in file URLs may not read other
	 * files.
	 */
	private void initWebView()
	{
		WebSettings webSettings =this.m_oWebView.getSettings();
		webSettings.setLightTouchEnabled(true);
		webSettings.setJavaScriptEnabled(true);	
		MyJavaScriptObject myJavaScriptObject = new MyJavaScriptObject(); 
		m_oWebView.addJavascriptInterface(myJavaScriptObject, "imagestool");
		
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		
		webSettings.setSupportZoom(true);
		webSettings.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// 本地网页的脚本不能读取其他本地文件
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		webSettings.setLoadWithOverviewMode(true);
		
		// Starts the page at 50 percent scale, with overview mode and zoom enabled.
		m_oWebView.setInitialScale(50);
		this.m_oWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);		  
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to another app.
		this.m_oWebView.setWebViewClient(new WebViewClient());
		this.m_oWebView.setWebChromeClient(new WebChromeClient());
	}
	
	/**
	 * Gathers title, PC URL and abstract for sharing. Without "docabstract", the trimmed
	 * "dochtmlcon" text is used, cut to its first 100 characters: 250 characters give 100, while
	 * 40 characters are used whole.
	 */
	private void pre4Share(DetailDocument detailDoc) {
		Map data = detailDoc.getParams();
		Object content = data.get("dochtmlcon");
		this.sTitle = detailDoc.getTitle();
		this.sPcUrl = detailDoc.getPCUrl();
		this.sAbstract = ((String) data.get("docabstract"));
		if ((this.sAbstract == null) && (content != null)) {
			String sContent = content.toString().trim();
			int length = sContent.length();
			if (length > 100)
				this.sAbstract = sContent.substring(0, 100);
			else
				this.sAbstract = sContent;
		}
	}
	

	
	/**
	 * Opens the zoom screen for one image; an empty URL does nothing.
	 */
	private void doOnClick4Imag(String imageUrl)
	{
		if(!StringHelper.isEmpty(imageUrl))
		{
			Intent intent = new Intent();			
			intent.setClass(this, ImageViewZoomActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("imageurl", imageUrl);
			bundle.putInt("channelid", m_nChannelId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	/**
	 * Fills the native layout. Appendixes with empty URLs are skipped; the first .mp4 or .3gp one
	 * becomes the video, image extensions go to the picture list, and type "10" becomes a
	 * downloadable attachment.
	 */
	private void handData(DetailDocument detailDoc) {		
		pre4Share(detailDoc);
		
		Map data = detailDoc.getParams();
		String title = detailDoc.getTitle();
		Object rltime = data.get("crtime");
		Object source = data.get("docsourcename");
		Object content = data.get("dochtmlcon");
		// 文档标题
		if (title != null) {
			mDocTitle.setText(title.toString());
		}
		// 文档发布时间
		if (rltime != null) {
			mReleaseTime.setText(rltime.toString());
			mReleaseTime.setVisibility(View.VISIBLE);
		}
		// 文档来源
		if (source != null) {
			mSource.setText(source.toString());
			mOtherinfoLayout.setVisibility(View.VISIBLE);
		} else {
			mOtherinfoLayout.setVisibility(View.GONE);
		}
		// 文档内容
		if (content != null) {
			mDocContent.setText(content.toString());
		}
		
		List appendixList = detailDoc.getAppendix();
		List imageAppendixes = new ArrayList();
		Appendix videoAppendix = null;
		List attachments = new ArrayList();
		for (int i = 0; i < appendixList.size(); i++) {
			Appendix appendix = (Appendix) appendixList.get(i);			
			String sApdUrl = appendix.getURL();
			if(StringHelper.isEmpty(sApdUrl))
			{
				continue;
			}
			// Only the first video is taken; later video URLs fall through to the image and type
			// checks, where neither matches unless the type is "10".
			if(isVideo(sApdUrl) && videoAppendix==null)
			{
	          	videoAppendix=appendix;
	        }
			else if(isImage(sApdUrl))
			{
				imageAppendixes.add(appendix);
			}
			else if(!StringHelper.isEmpty(appendix.getType()) &&
					"10".equals(appendix.getType()))
			{
				attachments.add(appendix);
			}
			
		}
		
		//显示视频，只显示第一个
		boolean bHasVideoFile = false;
		// A video wins over pictures. The first image becomes its preview, and the picture and
		// attachment blocks below are skipped entirely.
		if(videoAppendix != null)
		{
			String videoUrl = videoAppendix.getURL();
			String imageUrl = null ;
			if(imageAppendixes.size() > 0)
			{
				Appendix ap = (Appendix) imageAppendixes.get(0);
				imageUrl = ap.getURL() ;
			}				
			if(videoUrl != null)
			{
				setVideo(imageUrl,videoUrl);
				bHasVideoFile=true;
			}
		}
		if(!bHasVideoFile)
		{
			//显示图片
			if (imageAppendixes.size() == 1) 
			{
				Appendix appendix = (Appendix)imageAppendixes.get(0);
				final String imageUrl = appendix.getURL();
				//没有视频,只显示一张图片
				m_oPlaybtnbg.setVisibility(View.GONE);
				this.m_oImagesGalleryHolder.setVisibility(View.GONE);
				mImage.setVisibility(View.GONE);
				String sImageUrl = Tool.getSpecialImageUrl(imageUrl, AppConstants.SIZE_DOC_DETAIL);
				if(!StringHelper.isEmpty(sImageUrl))
				{
					// loadBitmap returns a cached bitmap at once or null. The callback fills the
					// view later only when the view's tag still equals the loaded URL, so a stale
					// result cannot replace a newer image.
					Bitmap image = asyncImageLoader.loadBitmap(sImageUrl, 
							m_nChannelId, this.mImage, new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap, View imageView,
								String imageUrl) {
							if (imageBitmap != null
									&& imageUrl.equals(imageView.getTag().toString())) {
								setImageView((ImageView) imageView, imageBitmap);
							}
						}
					});
					if (image != null) {
						setImageView(mImage, image);						
					}
				}				
				
				this.mImage.setOnClickListener(	new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doOnClick4Imag(imageUrl);
					}
				});
			}
			else if (imageAppendixes.size() > 1) 
			{			
				List images = null;
				// The gallery is capped at the first five images.
				if(imageAppendixes.size() > 5)
				{
					images = imageAppendixes.subList(0, 5);
				}
				else
				{
					images = imageAppendixes;
				}	
				Appendix imgToDisplay = (Appendix)images.get(0);
				String sImageUrl = Tool.getSpecialImageUrl(imgToDisplay.getURL(),AppConstants.SIZE_DOC_DETAIL);
				// Only the first image is downloaded here; once it is present, DownloadImage posts
				// case 7 to build the gallery. If the sized URL has no image extension, no gallery
				// is shown.
				if(isImage(sImageUrl))
				{
					String localPath = FilePathHelper.getLocalPath(sImageUrl, m_nChannelId, this);
					DownloadImage di = new DownloadImage(sImageUrl,localPath,images);
					di.start();
				}
			}
				
			if (attachments.size() > 0) {
				this.m_oAttachments.setText(TextViewUtil
						.getSpannaleStringBuilder(attachments));
				this.m_oAttachments.setVisibility(View.VISIBLE);
				this.m_oAttachments.setMovementMethod(LinkMovementMethod
						.getInstance());
			}
		}

	}

	/**
	 * Fits the bitmap to the screen width minus 20 dp and keeps its aspect ratio. On a 720 px
	 * screen at density 2 the width is 680, so an 800x600 bitmap gets height 680*600/800 = 510;
	 * multiplying before dividing keeps integer precision.
	 */
	private void setImageView(ImageView imageView, Bitmap bitmap) {

		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int margin = DensityUtil.dip2px(this, 20.0F); 
		int width = dm.widthPixels - margin;
		
		int height = width * bitmap.getHeight() / bitmap.getWidth();
		ViewGroup.LayoutParams params = mImage.getLayoutParams();
		params.width = width;
		params.height = height;
		imageView.setLayoutParams(params);		
		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		Bitmap bm = Tool.getScaleBitmap(bitmap, width, height);
		imageView.setImageBitmap(bm);
		imageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the play overlay in place of the image views, with a default preview that is replaced
	 * when the preview image loads.
	 */
	private void setVideo(String _imageUrl,final String _videoUrl) {
		ImageView videoPreview = (ImageView) findViewById(R.id.videopreview);
		ImageButton playbtn = (ImageButton) findViewById(R.id.playvideoBtn);
		m_oPlaybtnbg.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		this.m_oImagesGalleryHolder.setVisibility(View.GONE);
		videoPreview.setImageResource(R.drawable.piclist_default);
		String sImageUrl = Tool.getSpecialImageUrl(_imageUrl, AppConstants.SIZE_DOC_DETAIL);
		if(!StringHelper.isEmpty(sImageUrl))
		{
			Bitmap image = asyncImageLoader.loadBitmap(
					sImageUrl, m_nChannelId, videoPreview, new MyImageCallback());
			if (image != null) {
				videoPreview.setImageBitmap(image);
			}
		}

		playbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Playback prefers a cached local copy. Streaming is refused with a toast when
				// offline mode is on or there is no network, and the player is told whether the
				// URL is local.
				boolean bLocal = false;
				String sUrl = _videoUrl;
				String localUrl = FilePathHelper.getLocalPath(_videoUrl, m_nChannelId, getApplicationContext());
				if (FileHelper.fileExists(localUrl)) {
					bLocal = true;
					sUrl = localUrl;
				} else if (SysSettingHelper.isOffline(getApplicationContext()) || 
						!Tool.checkNetWork(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), 
							"", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(DocumentDetailActivity.this, VideoPlayActivity.class);
				intent.putExtra("url", sUrl);
				intent.putExtra("local", bLocal);
				startActivity(intent);
			}
		});

	}
	
	/**
	 * Takes the suffix from the last dot and compares it case-insensitively, so "clip.MP4" counts
	 * as video and "clip.avi" does not.
	 */
	private boolean isVideo(String _url) {
		boolean result=false;
		if(!StringHelper.isEmpty(_url))
		{
			int start = _url.lastIndexOf(".");
			String end = _url.substring(start);
	
			if (end.equalsIgnoreCase(".mp4") || end.equalsIgnoreCase(".3gp")) {
				result= true;
			}
		}
		return result;
	}

	/**
	 * Package-visible static check against m_oImageFileExt using the extension from FileHelper, so
	 * "a/b.JPG" matches "jpg".
	 */
	static boolean isImage(String _url) {
		boolean result=false;
		if(!StringHelper.isEmpty(_url))
		{
			String sExt = FileHelper.extractFileExt(_url);
			
			for(int i=0;i<m_oImageFileExt.length;i++)
			{
				if(sExt.equalsIgnoreCase(m_oImageFileExt[i]))
				{
					result=true;
					break;
				}
			}
		}		
		return result;
	}

	/**
	 * Maps a remote file to its path in the channel folder and downloads it first if it is absent
	 * and the app is online. The parsed local path is returned even when no download took place;
	 * an empty URL gives null.
	 */
	public Uri getUri(String _url) throws Exception {
		Uri uri;
		if(StringHelper.isEmpty(_url))
		{
			uri = null;
		}
		else
		{
			ChannelService chnlSv = new ChannelService(getApplicationContext());
			String sFileName = FileHelper.extractFileName(_url);		
			String sChannelPath = chnlSv.getLocalChannelPath(m_nChannelId);
			String sLocalIconPath = sChannelPath + "" + File.separator + sFileName;
			if (!FileHelper.fileExists(sLocalIconPath) && !SysSettingHelper
					.isOffline(getApplicationContext()) && Tool.
					checkNetWork(getApplicationContext())) 
			{			
				// 网络连接时附件未缓存到本地时从服务器端下载附件
				HttpClient.post(_url, sLocalIconPath);
			}
			uri = Uri.parse(sLocalIconPath);
		}
		return uri;
	}

	/***
	 * 获取当前文档的前一篇文档
	 */
	private void gotoPreDoc() {
		// Runs on the UI thread from onFling; a service exception is treated like having no
		// previous document and shows a toast.
		DocumentService documentService = new DocumentService(
				getApplicationContext());
		Document document = null;
		try {
			document = documentService.getPreDoc(this.m_nDocId,
					this.m_nChannelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (document == null) {
			Toast.makeText(getApplicationContext(), 
					"", Toast.LENGTH_SHORT).show();
		} else {
			// 直接转向前一篇文档
			gotoTargetDocument(document);
		}
	}

	/***
	 * 获取当前文档的下一篇文档
	 */
	private void gotoNextDoc() {
		// Same as gotoPreDoc, but for the following document.
		DocumentService documentService = new DocumentService(
				getApplicationContext());
		Document document = null;
		try {
			document = documentService.getNextDoc(this.m_nDocId,
					this.m_nChannelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (document == null) {
			Toast.makeText(getApplicationContext(),
					"", 
					Toast.LENGTH_SHORT).show();
		} else {
			// 直接转向下一篇文档
			gotoTargetDocument(document);
		}
	}

	/***
	 * 初始化事件监听
	 */
	private void setOnClickListener() {
		
		// Tapping either page gives it focus, which takes focus away from the reply fields.
		this.m_oDetailPageOriginal.setOnClickListener(
				new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				v.requestFocus();				
			}
		});
		
		this.m_oCommentContainer.setOnClickListener(
				new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				v.requestFocus();
			}
		});

		this.mRefresh.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) {
				// Refresh needs the network. It shows the progress and loading views, then reloads
				// on a worker thread with refresh set to true, and the Handler swaps the views
				// back when the result arrives.
				if (SysSettingHelper.isOffline(getApplicationContext()) || !Tool
						.checkNetWork(getApplicationContext())) 
				{
					Toast.makeText(
							getApplicationContext(),
							"",
									Toast.LENGTH_SHORT).show();
					return;
				}
				DocumentDetailActivity.this.mRefresh.setVisibility(View.GONE);
				DocumentDetailActivity.this.mProgressbar.setVisibility(View.VISIBLE);
				DocumentDetailActivity.this.loadingLayout.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						setDocument(true);
					}
				}.start();
			}
		});
		this.mReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DocumentDetailActivity.this.finish();
			}
		});
		this.m_oShowCommentTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 makes SwapViews show the comments page once the first quarter turn
				// ends.
				applyRotation(0, 0.0F, 90.0F);
				if (!m_bHasLoadComments) {
					m_bHasLoadComments = true;
					new Thread() {
						public void run() {
							Message msg = m_oHandler.obtainMessage(0);
							msg.obj = new CommentService().getCommentList(m_nDocId, 1,
									AppConstants.COMMENT_PAGE_SIZE, sData, mCommentUrl);
							m_oHandler.sendMessage(msg);
						}
					}.start();
				}
			}
		});
		this.m_oShow_original.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position -1 makes SwapViews show the original page again.
				applyRotation(-1, 0.0F, -90.0F);
			}
		});
		// One listener serves the reply buttons of both pages; comparing the clicked view with
		// m_oReplyImgButton picks which page's layouts to swap and which field to focus.
		View.OnClickListener showReplyEdit = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean bOriginal = v == m_oReplyImgButton;
				(bOriginal ? m_oReply_img_layout : m_oComments_page_reply_img_layout).setVisibility(View.GONE);
				(bOriginal ? m_oReply_edittext_layout : m_oComments_page_reply_edittext_layout).setVisibility(View.VISIBLE);
				(bOriginal ? m_oReplyEditText : m_oComments_page_reply_edittext).requestFocus();
			}
		};
		this.m_oReplyImgButton.setOnClickListener(showReplyEdit);
		this.m_oComments_page_reply_img_button.setOnClickListener(showReplyEdit);
		// The text is handed to a background post, and the field is cleared at once; the result
		// arrives later as a case 4 toast.
		View.OnClickListener sendReply = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editText = v == m_oReplyButton ? m_oReplyEditText : m_oComments_page_reply_edittext;
				saveComment(editText.getText().toString());
				editText.setText("");
			}
		};
		this.m_oReplyButton.setOnClickListener(sendReply);
		this.m_oComments_page_reply_button.setOnClickListener(sendReply);
		View.OnClickListener share = new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DocumentDetailActivity.this).setTitle("\ufffd\ufffd\ufffd\ufffd");
				String[] shareOptions = {
						getResources().getString(R.string.share_to_sina),
						getResources().getString(R.string.share_to_qq) };
				builder.setItems(shareOptions,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Dialog item 0 selects "sina" and item 1 "qq", and any other
								// index falls back to "sina". The choice is stored on the
								// OAuth2Util singleton before ShareActivity starts.
								String shareType = null;
								switch (which) {
								case 0:
									shareType = "sina";
									break;
								case 1:
									shareType = "qq";
									break;
								default:
									shareType = "sina";
								}
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								OAuth2Util.getInstance().setCurWeibo(shareType);
								bundle.putString("title", mDocTitle.getText()
										.toString());
								if (sAbstract != null) {
									bundle.putString("abstract", sAbstract);
								}
								if (sPcUrl != null) {
									bundle.putString("url", sPcUrl);
								}
								intent.setClass(DocumentDetailActivity.this,
										ShareActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}).show();
			}
		};
		this.m_oShareButton.setOnClickListener(share);
		this.m_oShareTab.setOnClickListener(share);
	}

	/**
	 * Opens the neighbouring document in a new instance of this activity with the same channel and
	 * with other info shown, then finishes this one so swiping through documents does not stack
	 * activities.
	 */
	private void gotoTargetDocument(Document doc) {
		if (doc != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.setClass(this, DocumentDetailActivity.class);
			bundle.putInt("channelid", m_nChannelId);
			bundle.putInt("docid", doc.getId());
			bundle.putString("docurl", doc.getUrl());
			bundle.putBoolean("showotherinfo", true);
			intent.putExtras(bundle);
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Posting is asynchronous, so null is returned; the outcome is only reported through Handler
	 * case 4.
	 */
	private Comment saveComment(String _content) {
		Thread thread = new Thread(new SaveCommentThread(_content));
		thread.start();
		return null;
	}

	/**
	 * First half of the flip: rotates the container about its centre for 250 ms with acceleration.
	 * DisplayNextView then swaps the pages and plays the second half.
	 */
	private void applyRotation(int position, float fromDegrees,
			float toDegrees) {
		float centerX = this.m_oContainer.getWidth() / 2.0F;
		float centerY = this.m_oContainer.getHeight() / 2.0F;
		Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees,
				toDegrees, centerX, centerY, 0.0F, true);
		rotation.setDuration(250L);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));
		this.m_oContainer.startAnimation(rotation);
	}

	/**
	 * Resets the dot at the stored index and marks the dot at currPosition. The stored index
	 * changes only when both dots exist, so an index out of range leaves the dots as they were.
	 */
	private void changePointView(int currPosition) {		
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);		
		View view = pointLinear.getChildAt(this.m_nSwitcherPicPosition);
		View curView = pointLinear.getChildAt(currPosition);
		if (null != view && null != curView) {
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.feature_point);
			curPointView.setBackgroundResource(R.drawable.feature_point_cur);
			m_nSwitcherPicPosition = currPosition;
		}
	}
	
	/**
	 * Opens the full gallery screen at the tapped position, passing the document identity so that
	 * screen can load the same images.
	 */
	private void doOnClick4ImageSwitcher(int itemPosition)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this, ImageGalleryActivity.class);
		bundle.putInt("channelid", m_nChannelId);
		bundle.putInt("docid", m_nDocId);
		bundle.putString("docurl", m_sDocUrl);
		bundle.putInt("position", itemPosition);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/***
	 * 回退按钮的响应事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes any open reply editor on either page and hides the keyboard. That
		// press is not passed to the superclass, so it only closes the editor; other keys return
		// false without reaching the superclass.
		boolean result = false;
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			if (this.m_oReply_edittext_layout.isShown()
					|| this.m_oComments_page_reply_edittext_layout.isShown()) {
				this.m_oReply_img_layout.setVisibility(View.VISIBLE);
				this.m_oReply_edittext_layout.setVisibility(View.GONE);
				this.m_oComments_page_reply_img_layout
						.setVisibility(View.VISIBLE);
				this.m_oComments_page_reply_edittext_layout
						.setVisibility(View.GONE);
				if (this.inputMethodManager != null) {
					this.inputMethodManager.hideSoftInputFromWindow(
							this.m_oReplyEditText.getWindowToken(), 0);
					this.inputMethodManager.hideSoftInputFromWindow(
							this.m_oComments_page_reply_edittext
									.getWindowToken(), 0);
				}
				return result;
			}else{
			    result = super.onKeyDown(keyCode, event);
			}
			break;			
		} 
		return result;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings are ignored when other info is hidden or the document came from a push.
		boolean result=false;
		if (!this.m_bShowOtherInfo || isPush) 
		{
			return result;
		}
		// A fling must be mostly horizontal, faster than 200 px/s and longer than 120 px. Going
		// from x=300 to x=100 with velocity -900 moves 200 px left and opens the next document;
		// the same distance to the right opens the previous one.
		int bounds = 120;
		if (isHorizontalFling(e1, e2) && Math.abs(velocityX) > 200.0F) 
		{
			if (e2.getX() - e1.getX() > bounds) {
				gotoPreDoc();
				result=true;
			} else if (e1.getX() - e2.getX() > bounds) {
				gotoNextDoc();
				result=true;
			} 
		} 
		return result;
	}

	/**
	 * True when the horizontal travel exceeds the vertical and the vertical stays under 120 px; a
	 * null event gives false.
	 */
	public boolean isHorizontalFling(MotionEvent e1, MotionEvent e2) {	
		boolean result=false;
		if (e1 != null && e2 != null) {
			float horizontalDistance = Math.abs(e1.getX() - e2.getX());
			float verticalDistance = Math.abs(e1.getY() - e2.getY());
			if (horizontalDistance > verticalDistance && verticalDistance < 120.0F) {
				result= true;
			}
		} 
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap on the content moves focus there, away from the reply fields.
		this.m_oContent.requestFocus();
		return false;
	}

	/**
	 * Posts one comment on a background thread and reports the result through Handler case 4. When
	 * the endpoint cannot be read or is empty, nothing is sent and no message is posted.
	 */
	class SaveCommentThread implements Runnable {
		private String sContent;
		private String sUrl;
		private String sUserName;
		
		@Override
		public void run() {					
			try {				
				sUrl = ServerConfigInfoHelper.getConfigInfo(DocumentDetailActivity.this, AppConstants.COMMENT_URL);				
				// The user name is a fixed prefix followed by the city from getLocalInfo, which
				// can be empty.
				sUserName = "\ufffd\ufffd\ufffd\ufffd" + getLocalInfo() + "";
				CMyLog.i("City", sUserName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!StringHelper.isEmpty(sUrl)) {
				sUrl = StringHelper.setStrEndWith(sUrl, "/");
				sUrl = sUrl + "comment";
				// Form fields of the comment post; FromMobile is always "1" and referer is always
				// empty.
				Map<String, String> params = new HashMap<String, String>();
				params.put("newsid", Integer.toString(m_nDocId));
				params.put("data", sData);
				params.put("content", this.sContent);
				params.put("username", this.sUserName);
				params.put("FromMobile", "1");
				params.put("referer", "");			
				Message msg = m_oHandler.obtainMessage(4);
				try {
					String response = HttpClient.post(sUrl, params);
					CMyLog.i("", "" + response);
					msg.obj = response;
				} catch (Exception e) {
					e.printStackTrace();
					// A request that throws is shown through case 4 with this fixed text instead
					// of a server reply.
					msg.obj = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
				}
				m_oHandler.sendMessage(msg);
			}			
		}
		
		/**
		 * Returns the city cached in the "localinfo" preferences. Otherwise, when a location fix
		 * exists, it asks a reverse-geocoding web service and caches the long_name of the fourth
		 * address component of the first result. No fix, an empty result, a network error or a
		 * JSON error gives "".
		 */
		private String getLocalInfo() {
			String sLocalInfo = "";
			SharedPreferences localInfo = getSharedPreferences(
					"localinfo", Context.MODE_PRIVATE);
			sLocalInfo = localInfo.getString("city", "");	
			if (StringHelper.isEmpty(sLocalInfo)) {
				if (mLocation != null) {
					double lat = mLocation.getLatitude();
					double lng = mLocation.getLongitude();
					String url = "http://maps.google.com/maps/api/geocode/json?latlng=" 
							+ lat + "," + lng + "&language=zh_CN&sensor=false";
					org.apache.http.client.HttpClient client = new DefaultHttpClient();
					StringBuilder sb = new StringBuilder();
					try {
						HttpGet get = new HttpGet(url);
						HttpEntity entity = client.execute(get).getEntity();
						BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
						String line = null;
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// The connection manager is shut down whether or not the read succeeded;
						// an empty body then fails JSON parsing and leaves the city empty.
						client.getConnectionManager().shutdown();
					}
					try {
						String response = sb.toString();
						JSONObject json = new JSONObject(response);	
						JSONArray results = json.getJSONArray("results");
						if (results.length() < 1) {
							sLocalInfo = "";
						} else {
							JSONObject locationInfo = (JSONObject) results.get(0);
							JSONObject city = (JSONObject) locationInfo
									.getJSONArray("address_components").get(3);
							String sCity = city.getString("long_name");
							localInfo.edit().putString("city", sCity).commit();
							sLocalInfo = sCity;
						}
					} catch (JSONException e) {
						
					}
				}				
			}
			return sLocalInfo;
		}

		public SaveCommentThread(String _content) {					
			this.sContent = _content;		
		}

	}

	/**
	 * Second stage of the flip: when the first quarter turn ends, the page swap is posted to the
	 * container so it runs in a later UI message, not inside the animation callback.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			this.mPosition = position;
		}

		public void onAnimationEnd(Animation animation) {
			m_oContainer.post(new DocumentDetailActivity.SwapViews(
					this.mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	public class MyImageSwitcherAdapter extends ImageSwitcherAdapter {
		public MyImageSwitcherAdapter(List _docList, 
				Activity _context, int _currChannelId) {
			super(_docList, _context, _currChannelId);
		}
		/**
		 * Only new views are filled; a recycled view is returned as it is. Each image is screen
		 * width minus 16 px wide at two-thirds of that height, so 720 px gives 704x469,
		 * center-cropped over a default picture until the bitmap loads.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				Appendix apd = (Appendix)this._docList.get(position);
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.top_image_text, null);
				TextView tv = (TextView) findViewById(R.id.top_text);
				tv.setText(apd.getDesc());
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.top_image);
				
				DisplayMetrics dm = new DisplayMetrics();  
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels - 16;

				int height = width * 2 / 3;
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.width = width;
				params.height = height;
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(R.drawable.imageswitcher_default);

				String sImageUrl = Tool.getSpecialImageUrl(apd.getURL(), AppConstants.SIZE_DOC_DETAIL);				
				if(!StringHelper.isEmpty(sImageUrl))
				{
					Bitmap image = asyncImageLoader.loadBitmap(
							sImageUrl, channelId, imageView, 
							new MyImageCallback4ImageSwitcher(width, height));
					if (image != null) {	
						image = Tool.getScaleBitmap(image, width, height);
						imageView.setImageBitmap(image);
					}					
				}				
				// The position is wrapped onto the dot count, so position 7 with five images
				// lights dot 2.
				DocumentDetailActivity.this.changePointView(position % _docList.size());
			}
			return convertView;
		}
		@Override
		public void onClickListener(int itemPosition) {
			DocumentDetailActivity.this.doOnClick4ImageSwitcher(itemPosition);	
		}
	}
	
	/**
	 * Hides one page and shows the other (position -1 or less shows the original, anything else
	 * the comments), then turns the container from -90 back to 0 degrees over 250 ms with
	 * deceleration.
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			this.mPosition = position;
		}

		public void run() {

			float centerX = DocumentDetailActivity.this.m_oContainer.getWidth() / 2.0F;
			float centerY = DocumentDetailActivity.this.m_oContainer.getHeight() / 2.0F;
			if (this.mPosition <= -1) {
				DocumentDetailActivity.this.m_oDetailPageComments.setVisibility(View.GONE);
				DocumentDetailActivity.this.m_oDetailPageOriginal.setVisibility(View.VISIBLE);
				DocumentDetailActivity.this.m_oDetailPageOriginal.requestFocus();
				
			} else {
				DocumentDetailActivity.this.m_oDetailPageOriginal.setVisibility(View.GONE);
				DocumentDetailActivity.this.m_oDetailPageComments.setVisibility(View.VISIBLE);
				DocumentDetailActivity.this.m_oDetailPageComments.requestFocus();
			}
			Rotate3dAnimation rotation = new Rotate3dAnimation(-90.0F,
					0.0F, centerX, centerY, 0.0F, true);

			rotation.setDuration(250L);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			DocumentDetailActivity.this.m_oContainer.startAnimation(rotation);

			if (this.mPosition > -1) {
			} 
		}
	}

	/**
	 * Image callback that scales the loaded bitmap to the size fixed for its gallery cell, and
	 * only when the view's tag still matches the URL.
	 */
	private class MyImageCallback4ImageSwitcher implements ImageCallback {
		private int width;
		private int height;
		
		@Override
		public void imageLoaded(Bitmap imageBitmap, View imageView, String imageUrl) {
			if(imageBitmap != null && imageUrl.equals(imageView.getTag().toString()))
			{
				Bitmap scaleBitmap = Tool.getScaleBitmap(imageBitmap, width, height);
				((ImageView) imageView).setImageBitmap(scaleBitmap);
			}
		}
		
		public MyImageCallback4ImageSwitcher(int _width,int _height) {
			width = _width;
			height = _height;
		}
	}
	
	private class DownloadImage extends Thread {
		private String sUrl;
		private String sLocalPath;
		private List oImages;

		/**
		 * Downloads the first gallery image if it is not stored yet, and posts case 7 unless the
		 * stored file fails to decode. If the file is still absent after a failed download, the
		 * decode check is skipped and case 7 is still sent.
		 */
		public void run() {
			if (!FileHelper.fileExists(sLocalPath)) {
				try {
					HttpClient.post(sUrl, sLocalPath);
				} catch (Exception e) {
				}
			}
			if (FileHelper.fileExists(sLocalPath)) {
				Bitmap bm = BitmapFactory.decodeFile(sLocalPath);
				if(null==bm)
				{
					Log.i("DD","image bitmap is null for imageswitcher");
					return;
				}
			}
			Message msg = m_oHandler.obtainMessage(7);
			msg.obj = oImages;
			m_oHandler.sendMessage(msg);

		}

		public DownloadImage(String _url, String _path, List _images) {
			this.sUrl = _url;
			this.sLocalPath = _path;
			this.oImages = _images;
		}
	}
	
	public class MyJavaScriptObject extends JavaScriptInterfaceBase {
		/**
		 * Called from page JavaScript. With one appendix, the given name is opened as a single
		 * zoomed image. Otherwise the first appendix whose URL ends with the name sets the gallery
		 * position, and position 0 is used when none matches; no appendixes means nothing happens.
		 */
		public void showimages(String _imageFileName)
		{
			if(m_oAppendixs==null || m_oAppendixs.size()==0)
			{
				return;
			}
			
			if(m_oAppendixs.size()==1)
			{
				doOnClick4Imag(_imageFileName);
			}
			else
			{
				int index=0;
				int len=m_oAppendixs.size();
				for(int i=0;i<len;i++)
				{
					Appendix appendix = (Appendix)m_oAppendixs.get(i);
					String sUrl=appendix.getURL();
					if(StringHelper.isEmpty(sUrl))
					{
						continue;
					}
					if(sUrl.endsWith(_imageFileName))
					{
						index=i;
						break;
					}
				}
				doOnClick4ImageSwitcher(index);
			}
			
		}
	}
	
	/**
	 * Fetches every appendix missing from local storage, using three worker threads.
	 */
	private class DownloadAppendixes implements Runnable {
		private List mAppendixes;

		public void run() {
			if (mAppendixes != null && mAppendixes.size() != 0) {
				Random random = new Random();
				ExecutorService pool = Executors.newFixedThreadPool(3);
				// Wait budget: 500 ms plus a random 0–999 ms for each queued download, so three
				// downloads drawing 200, 700 and 50 give 1450 ms.
				int waitTime = 500;
				int len = mAppendixes.size();
				for (int i = 0; i < len; i++) {
					Appendix apd = (Appendix) mAppendixes.get(i);
					String sUrl = apd.getURL();
					String sLocalPath = FilePathHelper.getLocalPath(sUrl,
								m_nChannelId, DocumentDetailActivity.this);
					if (!FileHelper.fileExists(sLocalPath)) {
						int time = random.nextInt(1000);
						waitTime += time;
						pool.execute(new Runnable()
						{
							public void run() {
								try {
									HttpClient.post(sUrl, sLocalPath);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
				try {
					// Sleeps for the budget, stops new submissions and then waits up to the same
					// time again; downloads still running after that carry on in the pool threads.
					Thread.sleep(waitTime);
					pool.shutdown();
					pool.awaitTermination(waitTime, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e1) {

				}

			}

		}

		public DownloadAppendixes(List _appendixes) {
			this.mAppendixes = _appendixes;
		}

	}
	
	/**
	 * Unregisters the listener requested in initLocation, which runs in onCreate and so has
	 * already set locationManager.
	 */
	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * Created as a field initializer, so it exists before initLocation registers it. The first fix
	 * replaces mLocation and the listener removes itself, so only one update is ever used.
	 */
	private LocationListener locationListener = new LocationListener() {		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {} 
		@Override
		public void onProviderEnabled(String provider) {}	
		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onLocationChanged(Location location) {
			mLocation = location;
			locationManager.removeUpdates(locationListener);
		}
	};	
}
