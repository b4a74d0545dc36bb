/*
 * Shows a channel's content either as a pull-to-refresh list or as a grid, under a row of
 * child-channel tabs. onCreate binds views, reads the parent tab id from the intent and loads the
 * child channels on a worker thread; handler case 4 then builds the tabs and selects the first
 * one. channelNavClick either opens another activity or slides the tab bar and calls setData,
 * which picks a list-type handler and fetches data off the UI thread. Handler case 0 then decides
 * list versus grid and installs a new CommonAdapter, and the "more" button appends later pages
 * through cases 1 to 3. Worker threads and the UI thread share m_oListTypeHandler,
 * m_nCurrPageIndex and m_oDataList.
 */
package com.calbedor.jiangmen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.jiangmen.adapter.CommonAdapter;
import com.calbedor.listtype.BaseListTypeHandler;
import com.calbedor.listtype.ChannelGridViewBigIcon;
import com.calbedor.listtype.ListTypeHelper;
import com.calbedor.listtype.OfficialweiboList;
import com.calbedor.persistent.Channel;
import com.calbedor.persistent.Document;
import com.calbedor.service.ChannelService;
import com.calbedor.util.AppConstants;
import com.calbedor.util.CMyLog;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;
import com.calbedor.widget.CMyListView;
import com.calbedor.widget.CMyRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ListBaseActivity extends Activity implements CMyRefreshListView.OnRefreshListener {

	/**
	 * Channel whose data is loaded; taken from the id tag of the selected tab.
	 */
	protected int m_nCurrChannelID = 0;

	/**
	 * List type string of the selected tab; ListTypeHelper maps it to a list handler or to an
	 * activity class.
	 */
	protected String m_sCurrChnlListType = "";

	/**
	 * Latest page delivered to handler case 0; setListHeader may remove items from its front
	 * before the adapter wraps it.
	 */
	protected List m_oDataList = null;

	protected View m_oTopHeadLayout = null;

	protected View m_oBottomMoreLayout = null;

	/**
	 * Chosen anew on each setData thread, so it always matches m_sCurrChnlListType as of the last
	 * load.
	 */
	protected BaseListTypeHandler m_oListTypeHandler = null;

	// 是否已经添加了底部“更多”视图
	protected boolean m_bFooterViewAdded = false;
	/**
	 * A CommonAdapter rebuilt by setAdapter on every full load, so pages appended earlier are
	 * dropped on reload.
	 */
	protected Adapter m_oAdapter;
	protected Handler handler = null;

	/**
	 * Zero-based index of the last page loaded: setData resets it, and case 1 of the handler
	 * advances it only when a page comes back non-empty.
	 */
	private int m_nCurrPageIndex = 0;

	private boolean m_bShowPicTop = false;

	/**
	 * Id of the parent channel from the intent extra "ChannelId"; its children become the tabs.
	 */
	protected int m_nCurrTabId = 0;

	protected CMyRefreshListView m_oPullRefreshListView;

	protected GridView m_oGridViewlist;

	protected ListView m_oItemlist;

	protected ImageView m_oRefreshImageView;

	protected ProgressBar top_progressbar;

	/**
	 * Index of the highlighted dot in the gallery point row, kept in step by changePointView.
	 */
	protected int m_nSwitcherPicPosition = 0;

	/**
	 * Currently selected tab view; its tags supply the channel id and the list type.
	 */
	private View clicked;

	private TranslateAnimation slideColumnBarAnimation;

	private Interpolator mDecelerateInterpolater;

	private FrameLayout m_oChannelNavLayout;

	private HorizontalScrollView m_oChannelNavScrollView;

	private ImageView m_oChannelSlideBar;

	private LinearLayout m_oChannelNavTitleLayout;

	/**
	 * Child channels shown as tabs; replaced only when case 4 receives a non-empty list.
	 */
	private List m_oChildchnlsListData = new ArrayList();

	protected RelativeLayout loading_layout;

	protected RelativeLayout m_oGridViewLoadingMore;

	private Button listMoreBtn;

	/**
	 * Starts at 320 and is replaced by the display width in onCreate and setColumnList.
	 */
	public int screenwidth = 320;

	private View loadMoreView;

	public int m_nDataMode = 1;
	
	/**
	 * Set by channelNavClick from the tab title; when true, setData asks for page 100000 instead
	 * of page 0.
	 */
	protected boolean isMoreNav = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_content_4_channel);
		findViewsById();
		initCurrTabId();
		// The handler must exist before updateContent starts its thread, because that thread posts
		// its result to it.
		initHandler();
		updateContent();
		// A load starts here only if a tab is already selected; otherwise the first load comes
		// from setColumnList through channelNavClick.
		if (clicked != null) {
			m_nCurrChannelID = Integer.parseInt(clicked.getTag(R.string.chnl_id_tag).toString());
			m_sCurrChnlListType = clicked.getTag(R.string.chnl_type_tag).toString();
			screenwidth = this.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			setData(AppConstants.INIT_LIST_DATA);
		}
		
		ActivityManager.getInstance().addActivity(this);
	}
	
	/**
	 * Lets a subclass run Activity.onCreate without the layout, view binding and loading done by
	 * this class's onCreate.
	 */
	protected void activityCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	private void initCurrTabId() {
		Intent oIntent = this.getIntent();
		Bundle oBundle = oIntent.getExtras();
		// getInt yields 0 when the key is missing, and updateContent then skips loading the child
		// channels.
		m_nCurrTabId = oBundle.getInt("ChannelId");
	}

	@SuppressLint("HandlerLeak")
	protected void initHandler() {
		this.handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Message codes: 0 shows a freshly loaded page, 1 appends a page, 2 sets the list
				// "more" button text, 3 ends the grid's loading indicator, 4 builds the tab row.
				switch (msg.what) {
				// 刷新列表数据
				case 0: {
					m_oDataList = (List) msg.obj;
					// Data that does not fit the current list handler is ignored, and the loading
					// layout stays visible.
					if (Tool.isDataMatchListType(m_oListTypeHandler, m_oDataList)) {
						loading_layout.setVisibility(View.GONE);
						boolean bRefreshListView = m_oListTypeHandler.showList();
						m_bShowPicTop = false;
						// showList decides the mode: true uses the pull-to-refresh list, false
						// uses the grid.
						if (bRefreshListView) {
							m_oListTypeHandler.preparedView(getApplicationContext(), m_oItemlist);
							CMyLog.i("handler", "after preparedView");
							m_oRefreshImageView.setVisibility(View.VISIBLE);
							top_progressbar.setVisibility(View.GONE);
							// The header must come before the footer and the adapter, because it
							// removes the items it shows from m_oDataList; the footer check and
							// the adapter then see the shorter list.
							setListHeader();
							setListFooterView();
							setAdapter(m_oItemlist);
							m_oGridViewlist.setVisibility(View.GONE);
							m_oPullRefreshListView.setVisibility(View.VISIBLE);
							m_oItemlist.setVisibility(View.VISIBLE);
							int dataMode = msg.arg1;
							// After a pull or icon refresh, the pull header is closed; both
							// refresh and initial loads restore the "more" button text.
							if (dataMode == AppConstants.REFRESH_LIST_DATA) {
								m_oPullRefreshListView.refreshDone();
								listMoreBtn.setText(R.string.get_more);
							} else if (dataMode == AppConstants.INIT_LIST_DATA) {
								listMoreBtn.setText(R.string.get_more);
							}
						} else {
							if (m_oListTypeHandler instanceof ChannelGridViewBigIcon) {
								// The big-icon grid waits for the first icon's width to be
								// measured on a thread; handler4IconDownload then shows the grid.
								new Thread(new DownLoadIcon4ChannelGridViewBigIcon()).start();
							} else {
								m_oListTypeHandler.preparedView(getApplicationContext(), m_oGridViewlist);
								m_oRefreshImageView.setVisibility(View.GONE);
								top_progressbar.setVisibility(View.GONE);
								setAdapter(m_oGridViewlist);
								m_oPullRefreshListView.setVisibility(View.GONE);
								m_oGridViewlist.setVisibility(View.VISIBLE);
							}
						}
					}
					break;
				}
				// 追加下一页数据
				case 1:
					List docList = (List) msg.obj;
					int nDocListSize = docList.size();
					if (nDocListSize > 0) {
						// An empty page leaves the index as is, so the next "more" click asks for
						// the same page again.
						m_nCurrPageIndex = m_nCurrPageIndex + 1;
					}
					for (int i = 0; i < docList.size(); i++) {
						Object doc = docList.get(i);
						((CommonAdapter) m_oAdapter).addItem(doc);
					}
					((BaseAdapter) m_oAdapter).notifyDataSetChanged();
					break;
				// 更新列表“更多”按钮文字
				case 2:
					Button btn = (Button) msg.obj;
					int flag = msg.arg1;
					// arg1 0 means no more data was found, and 1 means a page was appended and
					// more may follow.
					switch (flag) {
					case 0:
						btn.setText(R.string.no_more_data);
						break;
					case 1:
						btn.setText(R.string.get_more);
						break;
					default:
					}
					break;
				// 网格视图加载更多结束
				case 3:
					m_oGridViewLoadingMore.setVisibility(View.GONE);
					// Only arg1 0, meaning nothing was loaded, shows a toast, chosen by whether
					// the network is up.
					int nFlag = msg.arg1;
					switch (nFlag) {
					case 0:
						if (Tool.checkNetWork(getApplicationContext())) {
							Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
						}
						break;
					default:
					}
					break;
				// 设置子栏目导航
				case 4:
					List columnList = (List) msg.obj;
					// Null arrives when getChildren threw in updateContent, and it is treated like
					// an empty list.
					if (null != columnList && columnList.size() > 0) {
						m_oChildchnlsListData = columnList;
						m_oChannelNavLayout.setVisibility(View.VISIBLE);
						setColumnList();
					} else {
						Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
				}
			}
		};
	}// end of initHandler

	@Override
	public void onRestart() {
		super.onRestart();
		top_progressbar.setVisibility(View.GONE);
		// Restores the parent's refresh icon for list mode only, since onPause hid it.
		if (null != m_oListTypeHandler) {
			boolean bRefreshListView = m_oListTypeHandler.showList();
			if (bRefreshListView) {
				m_oRefreshImageView.setVisibility(View.VISIBLE);
			} else {
				m_oRefreshImageView.setVisibility(View.GONE);
			}
			if (clicked != null) {
				m_nCurrChannelID = Integer.parseInt(clicked.getTag(R.string.chnl_id_tag).toString());
				m_sCurrChnlListType = clicked.getTag(R.string.chnl_type_tag).toString();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != m_oListTypeHandler) {
			top_progressbar.setVisibility(View.GONE);
			boolean bRefreshListView = m_oListTypeHandler.showList();
			if (bRefreshListView) {
				m_oRefreshImageView.setVisibility(View.VISIBLE);
			} else {
				m_oRefreshImageView.setVisibility(View.GONE);
			}
			// This list type reloads its data every time the activity comes back to the front.
			if (m_oListTypeHandler instanceof OfficialweiboList) {
				CMyLog.i("onResume", "check OfficialweiboList type");
				setData(AppConstants.INIT_LIST_DATA);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The refresh icon and progress bar belong to the parent TabActivity, so they are hidden
		// while this tab is not in front.
		top_progressbar.setVisibility(View.GONE);
		m_oRefreshImageView.setVisibility(View.GONE);
	}

	private void updateContent() {
		// With no tab id from the intent, no tabs are built and nothing is loaded.
		if (m_nCurrTabId > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ChannelService channelService = new ChannelService(ListBaseActivity.this);

					List oChnlList = null;
					try {
						oChnlList = channelService.getChildren(m_nCurrTabId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage(4);
					msg.obj = oChnlList;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	protected void setData(final int _nInit) {
		// Re-enables pulling and resets the pull header before each load.
		m_oPullRefreshListView.forbidPull(false);
		m_oPullRefreshListView.reset();
		// Only an initial load hides the list behind the loading layout; a refresh keeps the old
		// rows visible until new data arrives.
		if (_nInit == AppConstants.INIT_LIST_DATA) {
			loading_layout.setVisibility(View.VISIBLE);
			m_oItemlist.setVisibility(View.GONE);
		}
		m_oRefreshImageView.setVisibility(View.GONE);
		top_progressbar.setVisibility(View.VISIBLE);
		final int nDataMode = _nInit;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Every full load starts again from the first page, or from page 100000 when the
				// "more" tab is active.
				m_nCurrPageIndex = 0;
				
				if(isMoreNav){
					m_nCurrPageIndex = 100000;
				}
				try {
					m_oListTypeHandler = ListTypeHelper.getListItemHandler(ListBaseActivity.this, m_sCurrChnlListType);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				List oDataList = m_oListTypeHandler.getDataList(m_nCurrChannelID, m_nCurrPageIndex, nDataMode);
				// The message is delivered with what 0, so handler case 0 receives it, with the
				// load mode in arg1.
				Message msg = handler.obtainMessage(101);
				msg.obj = oDataList;
				msg.what = 0;
				msg.arg1 = nDataMode;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void listMoreBtnOnClick(View listMoreBtn) {
		final View item = listMoreBtn;
		Button tempBtn = null;
		// The list footer's button shows a loading text; any other caller, such as the grid, shows
		// the grid's loading layout instead.
		if (listMoreBtn.getId() == R.id.show_more_button) {
			tempBtn = (Button) listMoreBtn;
			tempBtn.setText(R.string.loading);
		} else {
			m_oGridViewLoadingMore.setVisibility(View.VISIBLE);
		}
		final Button showMoreBtn = tempBtn;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Pauses two seconds before fetching the next page.
					Thread.sleep(2000);
					List oDataList = loadDocData();
					if (oDataList != null && oDataList.size() > 0) {
						// Case 1 is sent before case 2 or 3, so the rows are appended before the
						// button text or indicator changes.
						Message msg = handler.obtainMessage(1);
						msg.obj = oDataList;
						handler.sendMessage(msg);
						if (showMoreBtn != null) {
							Message msg2 = handler.obtainMessage(2);
							msg2.obj = showMoreBtn;
							msg2.arg1 = 1;
							handler.sendMessage(msg2);
						} else {
							Message msg2 = handler.obtainMessage(3);
							msg2.obj = item;
							msg2.arg1 = 1;
							handler.sendMessage(msg2);
						}
					} else {
						if (showMoreBtn != null) {
							Message msg1 = handler.obtainMessage(2);
							msg1.obj = showMoreBtn;
							msg1.arg1 = 0;
							handler.sendMessage(msg1);
						} else {
							Message msg1 = handler.obtainMessage(3);
							msg1.obj = item;
							msg1.arg1 = 0;
							handler.sendMessage(msg1);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			private List loadDocData() {
				List oDataList = null;
				int nCurrSize = ((CommonAdapter) m_oAdapter).getRealCount();
				// Asks for the next page only when the current pages are full: with a page size of
				// 20 and page index 1, at least 40 items must be present; otherwise null is
				// returned and the caller reports no more data.
				if ((m_nCurrPageIndex + 1) * AppConstants.DOC_PAGE_SIZE <= nCurrSize) {
					// The handler may still be null if no full load has finished, so it is
					// resolved here.
					if (m_oListTypeHandler == null) {
						try {
							m_oListTypeHandler = ListTypeHelper.getListItemHandler(ListBaseActivity.this, m_sCurrChnlListType);
						} catch (Exception e) {
							e.printStackTrace();
							return oDataList;
						}
					}
					oDataList = m_oListTypeHandler.getDataList(m_nCurrChannelID, (m_nCurrPageIndex + 1), 2);
				}

				return oDataList;
			}
		}).start();
	}

	protected void setOnListItemClickListener(AbsListView absListView) {
		absListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List types that do not bind clicks ignore taps; otherwise getListDataType
				// decides between opening a channel and opening a document.
				if (m_oListTypeHandler.isBindItemClick()) {
					int nListDataType = m_oListTypeHandler.getListDataType();
					Object obj = parent.getAdapter().getItem(position);
					// 101: 栏目列表, 605: 文档列表
					if (nListDataType == AppConstants.OBJ_TYPE_CHANNEL) {
						Channel channel = (Channel) obj;
						openDocListPage(channel);
					} else if (nListDataType == AppConstants.OBJ_TYPE_DOCUMENT) {
						Document doc = (Document) obj;
						openDocDetailPage(doc);
					}
				}
			}
		});
	}// end of setOnListItemClick

	private void openDocListPage(Channel _channel) {
		Class activityClass = null;
		try {
			String sType = _channel.getType();
			// Type "0" is looked up as "-1" when resolving the activity class.
			if (sType.equals("0")) {
				sType = "-1";
			}
			activityClass = ListTypeHelper.getActivityClass(getApplicationContext(), sType);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("ChannelId", _channel.getId());
		intent.setClass(this, activityClass);
		intent.putExtras(bundle);
		// The child activity gets the channel id under the same "ChannelId" key that initCurrTabId
		// reads.
		startActivityForResult(intent, 1);
	}

	public void openDocDetailPage(Document _doc) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String sDocUrl = _doc.getUrl();
		// An empty URL shows a toast and opens nothing.
		if (StringHelper.isEmpty(sDocUrl)) {
			Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
		} else {
			// The URL suffix picks the screen: .html or .htm opens DocWebViewActivity, .xml opens
			// DocumentDetailActivity with the document id, and anything else goes to the system
			// VIEW action.
			if (sDocUrl.endsWith(".html") || sDocUrl.endsWith(".htm")) {
				intent.setClass(this, DocWebViewActivity.class);
			} else if (sDocUrl.endsWith(".xml")) {
				intent.setClass(this, DocumentDetailActivity.class);
				bundle.putInt("docid", _doc.getId());
				bundle.putBoolean("showotherinfo", true);
			} else {
				intent.setAction("android.intent.action.VIEW");
				Uri url = Uri.parse(sDocUrl);
				intent.setData(url);
				startActivity(intent);
				// Returns early, so the channelid and docurl extras go only to the two in-app
				// screens.
				return;
			}
			bundle.putInt("channelid", m_nCurrChannelID);
			bundle.putString("docurl", sDocUrl);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@SuppressWarnings("unchecked")
	private void setAdapter(AbsListView _listView) {
		m_oAdapter = new CommonAdapter(this, m_oDataList, m_sCurrChnlListType, m_nCurrChannelID);
		// CMyListView is cast so that its own setAdapter overload is called.
		if (_listView instanceof CMyListView) {
			((CMyListView) _listView).setAdapter((BaseAdapter) m_oAdapter);
		} else {
			_listView.setAdapter((BaseAdapter) m_oAdapter);
		}
	}

	private void setListFooterView() {
		// The footer is added only if the handler wants it and the data fills at least the first
		// page, e.g. 20 items against a first-page size of 20; the flag keeps it from being added
		// twice or removed when absent.
		if (m_oListTypeHandler.isAddMoreViewInFoot() && m_oDataList.size() >= m_oListTypeHandler.getFirstPageSize()) {
			if (!m_bFooterViewAdded) {
				CMyLog.i("", "add bottom more");
				((CMyListView) m_oItemlist).addFooterView(m_oBottomMoreLayout);
				m_bFooterViewAdded = true;
			}
		} else {
			if (m_bFooterViewAdded) {
				CMyLog.i("", "remove bottom more");
				((CMyListView) m_oItemlist).removeFooterView(m_oBottomMoreLayout);
				m_bFooterViewAdded = false;
			}
		}
	}

	protected void initBottomMoreLayout() {
		// The "more" button lives in more_layout, nested inside bottom_more_layout, which is used
		// as the list footer.
		m_oBottomMoreLayout = getLayoutInflater().inflate(R.layout.bottom_more_layout, null);
		loadMoreView = getLayoutInflater().inflate(R.layout.more_layout, null);
		listMoreBtn = (Button) loadMoreView.findViewById(R.id.show_more_button);
		listMoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listMoreBtnOnClick(v);
			}
		});
		LinearLayout bottomMore = (LinearLayout) m_oBottomMoreLayout.findViewById(R.id.bottom_more);
		bottomMore.addView(loadMoreView);
		m_oBottomMoreLayout.setVisibility(View.VISIBLE);
		// AbsListView layout params are set because the view is added as a list footer.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		m_oBottomMoreLayout.setLayoutParams(params);
	}

	private void setListHeader() {
		// getTopHeadView returns an array of two items: the number of items used by the header and
		// the header view.
		Object[] topHeadViewInfo = m_oListTypeHandler.getTopHeadView(m_oDataList, this, m_nCurrChannelID);
		LinearLayout headView = (LinearLayout) m_oTopHeadLayout.findViewById(R.id.top_head);
		// The header is cleared and hidden on every call, so a page without a header never shows
		// the old one.
		headView.removeAllViewsInLayout();
		m_oTopHeadLayout.setVisibility(View.GONE);
		if ((topHeadViewInfo != null) && (topHeadViewInfo.length == 2) && (((Integer) topHeadViewInfo[0]).intValue() > 0) ) {
			m_oTopHeadLayout.setVisibility(View.VISIBLE);
			headView.addView((View) topHeadViewInfo[1]);
			int usedSize = ((Integer) topHeadViewInfo[0]).intValue();
			// The items used are dropped from the front only if more remain: with 3 used and 10
			// loaded, 7 stay; with 3 loaded, all 3 stay.
			if (m_oDataList.size() > usedSize) {
				for (int i = 0; i < usedSize; i++) {
					m_oDataList.remove(0);
				}
			}
			m_bShowPicTop = true;
		}
	}

	public void changePointView(int currPosition) {
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View view = pointLinear.getChildAt(m_nSwitcherPicPosition);
		View curView = pointLinear.getChildAt(currPosition);
		// If either index has no child, nothing changes, and the stored position keeps its old
		// value.
		if ((view == null) || (curView == null)) {
			return;
		}
		ImageView pointView = (ImageView) view;
		ImageView curPointView = (ImageView) curView;
		pointView.setBackgroundResource(R.drawable.feature_point);
		curPointView.setBackgroundResource(R.drawable.feature_point_cur);
		m_nSwitcherPicPosition = currPosition;
	}

	private void setColumnList() {
		m_oChannelNavTitleLayout.removeAllViews();
		// Clearing the selection here means the first tab added becomes the selected one.
		clicked = null;
		if (m_oChildchnlsListData.size() == 0) {
			m_oChannelNavTitleLayout.setVisibility(View.GONE);
		} else {
			m_oChannelNavTitleLayout.setVisibility(View.VISIBLE);
		}
		screenwidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		// Each tab gets a quarter of the usable width: a 480 px screen with no padding gives 120
		// px per tab, and the slide bar is set to the same width.
		int width = (screenwidth - m_oChannelNavScrollView.getPaddingLeft() - m_oChannelNavScrollView.getPaddingRight())
				/ 4;
		((android.widget.FrameLayout.LayoutParams) m_oChannelSlideBar.getLayoutParams()).width = width;
		int nTotalSize = m_oChildchnlsListData.size();
		boolean bShowMore = false;
		if (nTotalSize > 4) {
			bShowMore = true;
		}

		for (int i = 0; i < nTotalSize; i++) {
			// With more than four children, only CHANNEL_NAV_SHOW_NUM tabs are added, followed by
			// a "more" tab.
			if (bShowMore && i == AppConstants.CHANNEL_NAV_SHOW_NUM) {
				break;
			}
			TextView tvChannel = new TextView(this);
			Channel channel = (Channel) m_oChildchnlsListData.get(i);
			tvChannel.setText(channel.getName());
			tvChannel.setTag(R.string.chnl_id_tag, Integer.valueOf(channel.getId()));
			tvChannel.setTag(R.string.chnl_type_tag, channel.getType());
			tvChannel.setSingleLine();
			tvChannel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tvChannel.setOnClickListener(channelNavBtnclickListener);
			tvChannel.setGravity(Gravity.CENTER);
			tvChannel.setTextAppearance(this, R.style.column_item_style);
			// The view id equals the tab's index, which slideColumnBar uses to compute positions
			// before layout.
			tvChannel.setId(i);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
			m_oChannelNavTitleLayout.addView(tvChannel, layoutParams);
			if ((clicked == null && i == 0)
					|| (clicked != null && tvChannel.getTag(R.string.chnl_id_tag)
							.equals(clicked.getTag(R.string.chnl_id_tag)))) {
				clicked = tvChannel;
			}
		}
		if (bShowMore) {
			addMoreChannelNav(width);
		}
		if (clicked != null) {
			clicked.setEnabled(false);
			clicked.setSelected(true);
		}
		// Starts the first load for the first tab; with no children, clicked is null and
		// channelNavClick returns at once.
		channelNavClick(clicked);
	}

	private void addMoreChannelNav(int _width) {
		TextView tvMore = new TextView(this);
		tvMore.setText(R.string.common_more);
		// The "more" tab carries the parent tab id and MORE_CHANNEL_NAV_TYPE as its list type, so
		// clicking it loads with those values.
		tvMore.setTag(R.string.chnl_id_tag, Integer.valueOf(m_nCurrTabId));
		tvMore.setTag(R.string.chnl_type_tag, Integer.valueOf(AppConstants.MORE_CHANNEL_NAV_TYPE));
		tvMore.setSingleLine();
		tvMore.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tvMore.setOnClickListener(channelNavBtnclickListener);
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setTextAppearance(this, R.style.column_item_style);
		tvMore.setId(AppConstants.MORE_CHANNEL_NAV_TYPE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(_width, LinearLayout.LayoutParams.MATCH_PARENT);
		m_oChannelNavTitleLayout.addView(tvMore, layoutParams);

	}

	private View.OnClickListener channelNavBtnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			channelNavClick(view);
		}
	};

	private void channelNavClick(View view) {

		// Views without a channel id tag, or with an empty one, are ignored.
		if (view == null || view.getTag(R.string.chnl_id_tag) == null
				|| view.getTag(R.string.chnl_id_tag).toString().equals("")) {
			return;
		}

		m_nCurrChannelID = Integer.parseInt(view.getTag(R.string.chnl_id_tag).toString());
		m_sCurrChnlListType = view.getTag(R.string.chnl_type_tag).toString();
		String title = ((TextView)view).getText().toString();
		// The title is compared with a fixed string; a match marks the "more" tab, which changes
		// the page setData asks for.
		if("\ufffd\ufffd\ufffd".equals(title)){
			isMoreNav = true;
		}else{
			isMoreNav = false;
		}
		// These list types open their own activity instead of loading into this screen.
		if (isActivity(m_sCurrChnlListType)) {

			// Here the title of the previous selection, not of the tapped view, decides isMoreNav.
			String sTitle = ((TextView) clicked).getText().toString();
			if ("\ufffd\ufffd\ufffd".equals(sTitle)) {
				isMoreNav = true;
			} else {
				isMoreNav = false;
			}

			startAcitivty();
		} else {
			slideColumnBar(view);
			slideColumnBarAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setSelected(true);
					setData(AppConstants.INIT_LIST_DATA);
				}
			});
			m_oChannelSlideBar.startAnimation(slideColumnBarAnimation);
		}
	}

	private boolean isActivity(String _currListType) {
		// Only list types "9", "10" and "12" count as separate activities.
		return "9".equals(_currListType) || "10".equals(_currListType) || "12".equals(_currListType);
	}

	private void startAcitivty() {
		Class activityClass = null;
		try {
			// If no activity class can be resolved, the tap does nothing.
			activityClass = ListTypeHelper.getActivityClass(getApplicationContext(), m_sCurrChnlListType);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("ChannelId", m_nCurrChannelID);
		intent.setClass(this, activityClass);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void slideColumnBar(View view) {
		int nFromIndex = 0;
		int nFromX = 0;
		if (clicked == null) {
		} else {
			// The previous tab is enabled again, and its id and left edge become the start of the
			// slide.
			clicked.setEnabled(true);
			clicked.setSelected(false);
			nFromIndex = clicked.getId();
			nFromX = clicked.getLeft();
		}
		clicked = view;
		// The new tab is disabled, so tapping it again does nothing until another tab is chosen.
		view.setEnabled(false);
		int nToX = view.getLeft();
		// Before layout the width is 0, so positions come from tab ids times the tab width: ids 0
		// to 2 with 120 px tabs slide from 0 to 240.
		if (view.getWidth() == 0) {
			nToX = (screenwidth - m_oChannelNavScrollView.getPaddingLeft() - m_oChannelNavScrollView.getPaddingRight())
					/ 4;
			nFromX = nFromIndex * nToX;
			nToX = nToX * view.getId();
		}
		slideColumnBarAnimation = new TranslateAnimation((float) nFromX, (float) nToX, 0.0F, 0.0F);
		slideColumnBarAnimation.setDuration(60L);
		slideColumnBarAnimation.setInterpolator(mDecelerateInterpolater);
		// fillAfter keeps the bar at its end position after the 60 ms slide.
		slideColumnBarAnimation.setFillAfter(true);
	}

	protected void findViewsById() {

		/* pulltorefresh */
		m_oPullRefreshListView = (CMyRefreshListView) findViewById(R.id.pulllistview);
		// The header is added to the inner list before any adapter is set; that list is also the
		// one that gets the footer and the adapter.
		m_oItemlist = m_oPullRefreshListView.getListView();
		m_oPullRefreshListView.setRefreshView(R.layout.pull_to_refresh_header);
		m_oTopHeadLayout = getLayoutInflater().inflate(R.layout.top_head_layout, null);
		((CMyListView) m_oItemlist).addHeaderView(m_oTopHeadLayout, null, false);
		initBottomMoreLayout();
		m_oPullRefreshListView.setOnRefreshListener("NEWSLIST", this);

		m_oGridViewlist = (GridView) findViewById(R.id.gridview);

		setOnListItemClickListener(m_oItemlist);
		setOnListItemClickListener(m_oGridViewlist);

		m_oChannelNavLayout = (FrameLayout) findViewById(R.id.column_navi);
		m_oChannelNavScrollView = (HorizontalScrollView) findViewById(R.id.column_scrollview);
		m_oChannelSlideBar = (ImageView) findViewById(R.id.column_slide_bar);
		m_oChannelNavTitleLayout = (LinearLayout) findViewById(R.id.column_title_layout);

		mDecelerateInterpolater = AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator);

		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);

		m_oGridViewLoadingMore = (RelativeLayout) findViewById(R.id.gridview_loading_more);

		// The refresh icon and the top progress bar are bound only when a TabActivity hosts this
		// activity.
		TabActivity parentActivity = (TabActivity) getParent();
		if (parentActivity != null) {
			m_oRefreshImageView = (ImageView) parentActivity.findViewById(R.id.refresh);
			m_oRefreshImageView.setVisibility(View.VISIBLE);
			top_progressbar = (ProgressBar) parentActivity.findViewById(R.id.top_progressbar);
			m_oRefreshImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the refresh icon starts a refresh load only when the network is
					// available; otherwise it shows a toast.
					if (!Tool.checkNetWork(getApplicationContext())) {
						Toast.makeText(getApplicationContext(),
								"",
								Toast.LENGTH_SHORT).show();
					} else {
						setData(AppConstants.REFRESH_LIST_DATA);
					}
				}
			});
		}
	}

	public boolean onPrepareRefresh(String name) {
		boolean value = false;
		// Returning false when offline stops the pull from starting a refresh.
		if (!Tool.checkNetWork(this)) {
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		} else {
			value = true;
		}

		return value;
	}

	public void updateRefreshView(String name, View headerView, int lastState, int state) {
		TextView tipsTextview = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		View arrowImageView = headerView.findViewById(R.id.pull_to_refresh_image);
		View progressBar = headerView.findViewById(R.id.pull_to_refresh_progress);

		arrowImageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		tipsTextview.setEnabled(true);
		arrowImageView.clearAnimation();

		// Pull states: 0 idle, 1 pulling, 2 release to refresh, 3 refreshing; moving from 2 back
		// to 1 plays the reverse arrow animation.
		switch (state) {
		case 0:
			((ImageView) arrowImageView).setImageResource(R.drawable.goicon);
			tipsTextview.setText("");
			break;
		case 1:
			if (lastState == 2) {
				arrowImageView.startAnimation(this.m_oPullRefreshListView.m_oReverseAnimation);
			}
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			tipsTextview.setEnabled(true);

			break;
		case 2:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextview.setEnabled(false);
			arrowImageView.startAnimation(this.m_oPullRefreshListView.m_oAnimation);
			tipsTextview.setText(R.string.pull_to_refresh_release_label);

			break;
		case 3:
			arrowImageView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
		default:
		}
	}

	public void doRefresh(String name) {
		// A refresh reload; handler case 0 then closes the pull header with refreshDone.
		setData(AppConstants.REFRESH_LIST_DATA);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first Back press, not a repeat from holding the key, goes to Tool.exit4KeyBack
		// and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Tool.exit4KeyBack(this);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The four menu ids are handled here and return true; other ids go to the superclass.
		boolean flag = true;
		CMyLog.i("ListBaseActivity", " Menu item Id:" + item.getItemId());
		switch (item.getItemId()) {
		case R.id.setting:
			Tool.setting(this);
			break;
		case R.id.cleal_cache:
			Tool.clearCacheData(this);
			break;
		case R.id.about:
			Tool.showAbout(this);
			break;

		case R.id.exit:
			Tool.exit(this);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	private class DownLoadIcon4ChannelGridViewBigIcon implements Runnable {
		@Override
		public void run() {
			Channel oChannel = null;
			// Only the first channel's icon is measured, and it sets the column width for the
			// whole grid.
			if (m_oDataList != null && m_oDataList.size() > 0) {
				oChannel = (Channel) m_oDataList.get(0);
			}
			if (oChannel == null) {
			} else {
				try {
					String sIconPath = FilePathHelper.getLocalPath(oChannel.getIcon(), m_nCurrChannelID,
							ListBaseActivity.this);
					// The icon is downloaded to its local path only if it is not already cached
					// there.
					if (!FileHelper.fileExists(sIconPath)) {
						HttpClient.post(oChannel.getIcon(), sIconPath);
					}
					if (FileHelper.fileExists(sIconPath)) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// Decodes only the bounds, so the width is read without loading the
						// bitmap's pixels.
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(sIconPath, opts); // get
																	// size
						int columnWidth = opts.outWidth;
						// Icons wider than the screen are clamped to the screen width minus 20: a
						// 600 px icon on a 480 px screen gives 460.
						if (columnWidth > screenwidth) {
							columnWidth = screenwidth - 20;
						}
						((ChannelGridViewBigIcon) m_oListTypeHandler).setColumnWidth(columnWidth);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Sent in every case, including no channel or a failed download, so the grid is always
			// shown.
			handler4IconDownload.sendEmptyMessage(0);
		}
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity; it
	 * repeats the grid setup from handler case 0 after the icon width is set.
	 */
	Handler handler4IconDownload = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			m_oListTypeHandler.preparedView(getApplicationContext(), m_oGridViewlist);
			m_oRefreshImageView.setVisibility(View.GONE);
			top_progressbar.setVisibility(View.GONE);
			setAdapter(m_oGridViewlist);
			m_oPullRefreshListView.setVisibility(View.GONE);
			m_oGridViewlist.setVisibility(View.VISIBLE);
		}
	};// end of handler4IconDownload()

}
