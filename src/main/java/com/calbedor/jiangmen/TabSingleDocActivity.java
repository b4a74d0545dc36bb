/*
 * Shows the newest document of each child channel as its own tab, for at most five child channels.
 * onCreate loads the parent channel, and finishes at once if it cannot be found. Otherwise it sets
 * the header and then starts a thread that fetches the child channels and posts them to the
 * handler. On the main thread the handler queries each child's latest document and adds a tab
 * hosting DocumentDetailActivity for it. initHandler must run before initTabs, because the thread
 * sends straight to the handler field.
 */
package com.calbedor.jiangmen;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.persistent.Channel;
import com.calbedor.persistent.Document;
import com.calbedor.service.ChannelService;
import com.calbedor.service.DocumentService;
import com.calbedor.view.CMyTextView;

import java.util.List;

public class TabSingleDocActivity extends TabActivity {
	
	private int m_nChannelId = 0;
	private Channel m_oChannel;
	// 用Handler进行消息的传递
	private Handler handler = null;
	private LayoutInflater m_oLayoutInflater = null;

	@Override
	// 覆盖onCreate()方法,初始化一些控件，添加子频道的TAB
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabsingledoc_layout);

		m_oLayoutInflater = LayoutInflater.from(this);

		// 获取频道ID
		Intent intent = getIntent();
		m_nChannelId = intent.getExtras().getInt("ChannelId");

		ChannelService channelService = new ChannelService(
				getApplicationContext());
		try {
			m_oChannel = channelService.findById(m_nChannelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed lookup is caught above and leaves the channel null, which ends the activity
		// before any view is filled.
		if (m_oChannel == null) {
			finish();
			return;
		}

		// 初始化头部
		initHead();

		initHandler();

		// 初始化tab
		initTabs();
		
		ActivityManager.getInstance().addActivity(this);
	}

	private void initTabs() {
		// 取子频道
		new Thread(new Runnable() {
			public void run() {
				ChannelService channelService = new ChannelService(
						getApplicationContext());
				// 子频道
				List channels = null;
				try {
					channels = channelService.getChildren(m_nChannelId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The list is posted with code 1 even when the lookup threw, in which case it is
				// null and the handler shows the empty-list toast.
				Message msg = handler
						.obtainMessage(101);
				msg.what = 1;
				msg.obj = channels;
				handler.sendMessage(msg);
			}
		}).start();
	}

	protected void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// 取完子频道，此时加载每个子频道的最新一篇新闻
					TabHost tabHost = getTabHost();
					List childrenChannels = (List) msg.obj;

					// 查询最新一篇新闻
					if (childrenChannels != null
							&& childrenChannels.size() != 0) {
						DocumentService documentService = new DocumentService(
								getApplicationContext());
						try {
							// 最多显示5个tab
							for (int i = 0; i < childrenChannels.size()
									&& i <= 4; i++) {
								Channel channel = (Channel) childrenChannels
										.get(i);

								List docList = documentService.queryDocuments(
										channel.getId(), 0, 1);
								if (docList.size() != 0) {
									// Only the first document returned is used for the tab.
									Document doc = (Document) docList.get(0);

									// 子频道名称作为tab名
									String sName = channel.getName();

									// 根据频道ID跳转到此子频道的最新一篇文档
									Intent intent = new Intent().setClass(
											TabSingleDocActivity.this,
											DocumentDetailActivity.class);

									Bundle bundle = new Bundle();
									// The tab's DocumentDetailActivity receives the child channel
									// id, the document id and URL, and a false "showotherinfo"
									// flag.
									bundle.putInt("channelid", channel.getId());
									bundle.putInt("docid", doc.getId());
									bundle.putString("docurl", doc.getUrl());
									bundle.putBoolean("showotherinfo", false);
									intent.putExtras(bundle);

									// 添加tab页
									TabHost.TabSpec spec = tabHost
											.newTabSpec(sName)
											.setIndicator(getTitleView(sName))
											.setContent(intent);
									tabHost.addTab(spec);
								}
							}
						} catch (Exception e) {

							// Tabs added before the failure stay in place, but the return skips
							// selecting the first tab.
							Toast.makeText(getApplicationContext(),
									"", Toast.LENGTH_SHORT).show();
							return;
						}

						tabHost.setCurrentTab(0);
					} else {
						Toast.makeText(getApplicationContext(),
								"", Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				}
			}
		};
	}

	// 代替默认的Indicator
	private View getTitleView(String _name) {
		// Inflated with no parent and used as the tab's indicator view instead of the default
		// label.
		View v = m_oLayoutInflater.inflate(R.layout.text_bottom_tab, null);
		TextView tabTitle = (TextView) v.findViewById(R.id.tab_title);
		tabTitle.setText(_name);
		return v;
	}

	// 初始化头部
	private void initHead() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.header);
		CMyTextView headText = (CMyTextView) findViewById(R.id.header_title);

		// 设置文本属性
		int maxlength = headText.getMaxLength();
		String sName = m_oChannel.getName();
		headText.setText(CMyTextView.filterString(sName, maxlength));

		ImageView logoview = (ImageView) findViewById(R.id.logo);
		// The logo shows the return-button image and closes this screen when tapped.
		logoview.setImageResource(R.drawable.return_btn_press);
		logoview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}
