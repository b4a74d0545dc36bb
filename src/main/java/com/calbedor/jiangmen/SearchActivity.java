/*
 * Lets the user type a keyword, sends it to a server search URL taken from the server config, and
 * lists the documents that come back. The search button checks the input, hides the keyboard and
 * checks offline mode and connectivity, then starts a worker thread. The thread builds the URL,
 * downloads the reply to a local file with HttpClient.post and parses that file with
 * DocumentService. Each return path of the thread posts a what-0 message to m_oHandler whose obj
 * is either the document list or null, and the handler updates the views on the UI thread. Tapping
 * a row opens a web page or a detail screen, chosen by the document URL's ending.
 */
package com.calbedor.jiangmen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calbedor.jiangmen.adapter.SearchAdapter;
import com.calbedor.jiangmen.manage.ServerConfigInfoHelper;
import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.persistent.Document;
import com.calbedor.service.DocumentService;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 搜索页
 */

public class SearchActivity extends BaseActivity {

	// 搜索关键字
	private EditText m_oEditView = null;
	private ImageButton m_oSearchBtn = null;
	// 结果列表
	private ListView m_oListView = null;

	/**
	 * Built in initHandler before any listener exists, so a search thread always has a handler to
	 * post its result to.
	 */
	private Handler m_oHandler = null;
	/**
	 * Static, so every instance of this activity shares the last URL read from config; it is reset
	 * to empty when a search fails.
	 */
	private static String m_sServerSearchUrl;
	/**
	 * Every search writes its reply to this same file name under the root path, so each search
	 * replaces the previous result file.
	 */
	private static String LOCAL_SEARCH_FILE_NAME = "searchresult.xml";
	/**
	 * Shown while a search thread runs and hidden once the handler receives its message.
	 */
	protected RelativeLayout loading_layout = null;
	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		initHandler();
		initView();

		ActivityManager.getInstance().addActivity(this);

	}

	private void initHandler() {
		// With no Looper argument the Handler binds to the thread that creates it; that is the
		// main thread here, so results sent from the search thread are applied on the UI thread.
		m_oHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The search thread only ever sends what 0.
				case 0:
					loading_layout.setVisibility(View.GONE);
					Object resultObject = msg.obj;
					// A null result covers every failure: no configured URL, an exception or false
					// result from the download, or a parse error.
					if (resultObject == null) {
						m_sServerSearchUrl = "";
						Toast.makeText(getApplication(), "",
								Toast.LENGTH_SHORT).show();
					} else {
						// The list was hidden when the search started, so an empty result leaves
						// it hidden and only shows the "nothing found" toast.
						if (((List<Document>) resultObject).size() == 0) {
							Toast.makeText(getApplication(), "没有找到任何相关信息",
									Toast.LENGTH_SHORT).show();
						} else {
							m_oListView.setVisibility(View.VISIBLE);
							// A new adapter is built for each search, so results from earlier
							// searches are replaced.
							SearchAdapter adapter = new SearchAdapter(
									getApplication(),
									(List<Document>) resultObject);
							m_oListView.setAdapter(adapter);
						}
					}
					break;
				default:
					break;
				}
			}

		};
	}

	private void initView() {
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		m_oListView = (ListView) findViewById(R.id.searchList);
		m_oEditView = (EditText) findViewById(R.id.search_value);
		inputMethodManager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m_oSearchBtn = (ImageButton) findViewById(R.id.search_btn);
		m_oSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read on the UI thread and made final so the worker thread can capture it.
				final String sSearchValue = m_oEditView.getText().toString();
				if (StringHelper.isEmpty(sSearchValue)) {
					Toast.makeText(getApplication(), "检索内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					inputMethodManager.hideSoftInputFromWindow(m_oEditView.getWindowToken(), 0);
					// Offline mode or no network ends the click with a toast and starts no thread.
					if (SysSettingHelper.isOffline(getApplicationContext())
							|| !Tool.checkNetWork(getApplicationContext())) {
						Toast.makeText(getApplication(), "",
								Toast.LENGTH_SHORT).show();
					} else {
						// The old results are hidden before the thread starts, so they are not
						// visible while the new search runs.
						loading_layout.setVisibility(View.VISIBLE);
						m_oListView.setVisibility(View.GONE);
						Thread searchThread = new Thread(new Runnable() {

							@Override
							public void run() {
								// The config lookup runs on the worker thread; an empty URL ends
								// the search at once with a null result.
								String sSearchUrl = getSearchURL();
								Message msg = m_oHandler.obtainMessage();
								msg.what = 0;
								if (StringHelper.isEmpty(sSearchUrl)) {
									msg.obj = null;
									m_oHandler.sendMessage(msg);
									return;
								}

								String sLocalFilePath = FilePathHelper
										.getRootFilePath();
								// Joins the root path and the file name with a slash, giving the
								// path that post writes to and the parser later reads.
								String sLocalResultFilePath = StringHelper
										.setStrEndWith(sLocalFilePath, "/")
										+ LOCAL_SEARCH_FILE_NAME;
								try {
									// URL-encodes the keyword as UTF-8, so a keyword such as "news
									// 1" becomes "?SearchValue=news+1".
									sSearchUrl += "?SearchValue="
											+ URLEncoder.encode(
													sSearchValue, "utf-8");
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								boolean bResult = false;
								try {
									// A thrown exception and a false return value both end in a
									// null result, so the handler handles them the same way.
									bResult = HttpClient.post(sSearchUrl,
											sLocalResultFilePath);
								} catch (Exception e) {
									msg.obj = null;
									m_oHandler.sendMessage(msg);
									return;
								}
								if (!bResult) {
									msg.obj = null;
									m_oHandler.sendMessage(msg);
								} else {
									DocumentService service = new DocumentService(
											getApplicationContext());
									List<Document> resultList = null;
									try {
										// Parses the downloaded file on the worker thread, so
										// large results do not block the UI.
										resultList = service
												.transSearchDocuments(sLocalResultFilePath);
									} catch (Exception e) {
										msg.obj = null;
										m_oHandler.sendMessage(msg);
										return;
									}
									// The list can be empty here; the handler then shows the
									// "nothing found" toast.
									msg.obj = resultList;
									m_oHandler.sendMessage(msg);
								}
							}

						});
						searchThread.start();
					}
				}
			}

		});
		m_oListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Takes the item from the adapter the list is currently showing, so the position
				// refers to the latest search results.
				Document doc = (Document) parent.getAdapter().getItem(position);
				openDocDetailPage(doc);
			}
		});
	}

	/**
	 * Routes by the ending of the URL, matched case by case: ".html" or ".htm" opens
	 * DocWebViewActivity with docurl and ispush false; ".xml" opens DocumentDetailActivity with
	 * the channel id, doc id and URL; an empty URL or any other ending shows a toast and starts
	 * nothing. The match is case-sensitive, so "a.HTML" counts as unsupported.
	 */
	public void openDocDetailPage(Document _doc) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String sDocUrl = _doc.getUrl();
		if (StringHelper.isEmpty(sDocUrl)) {
			Toast.makeText(getApplicationContext(), "打开失败，文档链接为空。",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (sDocUrl.endsWith(".html") || sDocUrl.endsWith(".htm")) {
			intent.setClass(this, DocWebViewActivity.class);
			bundle.putString("docurl", _doc.getUrl());
			bundle.putBoolean("ispush", false);
		} else if (sDocUrl.endsWith(".xml")){
			// The params map must hold "channelid" as a decimal String; if it does not, the cast
			// or parseInt throws and no activity is started.
			int nChannelId = Integer.parseInt((String)_doc.getParams().get("channelid"));
			intent.setClass(this, DocumentDetailActivity.class);
			bundle.putInt("channelid", nChannelId);
			bundle.putInt("docid", _doc.getId());
			bundle.putString("docurl", _doc.getUrl());
			bundle.putBoolean("showotherinfo", true);
		} else {
            Toast.makeText(getApplicationContext(), "打开失败，文档链接格式暂不支持。",
            				Toast.LENGTH_SHORT).show();
            return;
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Reloads "searchurl" from config on each search. If the lookup throws, the previous static
	 * value is returned, which can be empty or null, and the caller then reports failure.
	 */
	private String getSearchURL() {
		try {
			m_sServerSearchUrl = ServerConfigInfoHelper.getConfigInfo(
					getApplicationContext(), "searchurl");
		} catch (Exception e) {
		}
		return m_sServerSearchUrl;
	}
}
