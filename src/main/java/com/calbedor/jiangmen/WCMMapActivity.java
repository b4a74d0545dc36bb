/*
 * Shows a map channel as up to three tabs, each opening BaiduMapsActivity centred on one location.
 * onCreate looks up the channel from the ChannelId extra and closes if the lookup fails. Otherwise
 * it sets the header, creates the UI-thread Handler, and starts a worker thread. The worker
 * refreshes the cached map.xml from the server when needed, parses it into MapInfo entries and
 * posts them to the Handler, which builds the tabs. The channel's local folder holds map.xml and
 * map_lmt.txt, which records the server update time of the last successful download.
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

import com.calbedor.jiangmen.manage.MapInfoHelper;
import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.jiangmen.manage.UpdateTimeManage;
import com.calbedor.persistent.Channel;
import com.calbedor.persistent.MapInfo;
import com.calbedor.service.ChannelService;
import com.calbedor.util.FileHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;
import com.calbedor.view.CMyTextView;

import java.io.File;
import java.util.List;

public class WCMMapActivity extends TabActivity {
	private Handler					handler					= null;
	private LayoutInflater			m_oLayoutInflater		= null;
	private int 					m_nChannelId			= 0;
	private Channel					m_oChannel				= null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);

		m_oLayoutInflater = LayoutInflater.from(this);

		Intent intent = getIntent();
		// The caller must put ChannelId in the extras; it selects both the channel record and the
		// server and local map paths.
		m_nChannelId = intent.getExtras().getInt("ChannelId");

		ChannelService channelService = new ChannelService(getApplicationContext());
		try {
			m_oChannel = channelService.findById(m_nChannelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing or failed lookup closes the activity before any view setup, so initHead can
		// rely on m_oChannel being set.
		if (m_oChannel == null) {
			finish();
			return;
		}

		initHead();
		initHandler();
		initTabs();
		
		ActivityManager.getInstance().addActivity(this);
	}

	private void initTabs() {

		new Thread(new Runnable() {
			@Override
			public void run() {

				ChannelService channelService = new ChannelService(getApplicationContext());
					
				try {
					channelService.findById(m_nChannelId);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				List mapinfos = null;
				try {
					String sServerPath = channelService.getServerChannelPath(m_nChannelId) + "map.xml";
					String sChannelLocalPath = channelService.getLocalChannelPath(m_nChannelId);
					String sMapFileUrl = sChannelLocalPath + File.separator + "map.xml";
					
					String sServerUpdateTime = "";
					boolean bLoadFromServer = false;
					// The cache is refreshed only when the offline setting is off and a network is
					// available; otherwise the existing local map.xml, if any, is parsed as is.
					if(!SysSettingHelper.isOffline(WCMMapActivity.this) && Tool.checkNetWork(getApplicationContext())){
						// With no local copy the map is always downloaded. In that path
						// sServerUpdateTime stays empty until a download succeeds.
						if (!FileHelper.fileExists(sMapFileUrl)) {
							bLoadFromServer = true;
						} else {
							String sLocalUpdateTime = UpdateTimeManage.getLocalUpdateTime(sChannelLocalPath + File.separator + "map_lmt.txt");
							
							// 获取服务器端的频道更新时间
							sServerUpdateTime = UpdateTimeManage.getChannelServerUpdateTime(getApplicationContext(), m_nChannelId);
							
							// With a local copy, the stored time is compared with the channel's
							// current server update time to decide whether to download again.
							bLoadFromServer = UpdateTimeManage.isNeedUpdate(sLocalUpdateTime, sServerUpdateTime);
						}
						if (bLoadFromServer) {
							// The map.xml URL under the server channel path is requested, and the
							// response is stored at the local map path.
							boolean bResult = HttpClient.post(sServerPath, sMapFileUrl);
							if(bResult){
								// 如果客户端没有频道的更新时间，就把这里作为初始的频道更新时间
								if(StringHelper.isEmpty(sServerUpdateTime)){
									sServerUpdateTime = UpdateTimeManage.getChannelServerUpdateTime(getApplicationContext(), m_nChannelId);
								}
								// The timestamp is written only after a successful download, so a
								// failed request leaves the previous record in place for the next
								// comparison.
								FileHelper.writeFile(sChannelLocalPath + File.separator + "map_lmt.txt", sServerUpdateTime, "utf-8");
							}
						}
					}
					
					// Parsing always reads the local file, so a stale copy is still shown when
					// offline or when a download fails. An exception leaves mapinfos null.
					mapinfos = MapInfoHelper.getMapInfo(getApplicationContext(), sMapFileUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Message msg = handler.obtainMessage(101);
				msg.what = 1;
				msg.obj = mapinfos;
				handler.sendMessage(msg);
			}
		}).start();
	}

	protected void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("rawtypes")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						TabHost tabHost = getTabHost();

						ChannelService channelService = new ChannelService(getApplicationContext());
						List mapinfos = (List) msg.obj;
						int i;

						// An empty or failed result shows a toast and returns before any tab is
						// added or selected.
						if (mapinfos == null || mapinfos.size() == 0) {
							Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
							return;
						}

						try {
							// At most 3 maps become tabs; for example, 5 entries give tabs for
							// entries 0 to 2.
							int listSize = mapinfos.size() < 3 ? mapinfos.size() : 3; 

							MapInfo mapInfo = null;
							for (i = 0; i < listSize; i++) {
								mapInfo = (MapInfo) mapinfos.get(i);
								String sName = mapInfo.getMapName();
								String sPosition = mapInfo.getMapPosition();
								String sTitle = mapInfo.getTitle();

								Intent intent = new Intent().setClass(WCMMapActivity.this, BaiduMapsActivity.class);
								Bundle bundle = new Bundle();
								intent.putExtras(bundle);

								// The position is expected as "latitude,longitude": "30.5,114.3"
								// gives latitude 30.5 and longitude 114.3. A value without a
								// comma, or one that is not numeric, throws and ends the loop,
								// keeping earlier tabs.
								String[] aPosition = sPosition.split(",");
								intent.putExtra("title", sTitle);
								intent.putExtra("latitude", Double.parseDouble(aPosition[0]));
								intent.putExtra("longitude", Double.parseDouble(aPosition[1]));

								// The map name serves as both the tab tag and its label.
								TabHost.TabSpec spec = tabHost.newTabSpec(sName).setIndicator(getTitleView(sName)).setContent(intent);
								tabHost.addTab(spec);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						tabHost.setCurrentTab(0);

						// With exactly one map, the whole TabHost view is set to GONE.
						if (mapinfos.size() == 1) {
							tabHost.setVisibility(View.GONE);
						}

					default:
				}
			}
		};
	}

	private View getTitleView(String _name) {
		View v = m_oLayoutInflater.inflate(R.layout.text_bottom_tab, null);
		TextView tabTitle = (TextView) v.findViewById(R.id.tab_title);

		tabTitle.setText(_name);

		return v;
	}

	/**
	 * The channel name is shortened by CMyTextView.filterString to the header's maximum length.
	 * The logo shows the return image and closes the activity when tapped.
	 */
	private void initHead() {
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		CMyTextView headText = (CMyTextView) findViewById(R.id.header_title);
		int maxlength = headText.getMaxLength();
		String sName = m_oChannel.getName();
		headText.setText(CMyTextView.filterString(sName, maxlength));

		ImageView logoview = (ImageView) findViewById(R.id.logo);
		logoview.setImageResource(R.drawable.return_btn_press);

		logoview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
