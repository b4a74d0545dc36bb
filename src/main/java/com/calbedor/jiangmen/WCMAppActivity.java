/*
 * Builds the app's main screen as a tab bar with one tab per top-level channel, followed by fixed
 * search and more tabs. onCreate creates the UI-thread Handler before initTabs starts a worker
 * thread; the worker loads the channel list and posts it to that Handler, which builds the tabs on
 * the UI thread. The menu methods route each option to a Tool helper. onCreate also starts an
 * update check and PushService, and registers the activity with ActivityManager.
 */
package com.calbedor.jiangmen;

import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.listtype.ListTypeHelper;
import com.calbedor.persistent.Channel;
import com.calbedor.service.ChannelService;
import com.calbedor.util.AppConstants;
import com.calbedor.util.CMyLog;
import com.calbedor.util.FileHelper;
import com.calbedor.util.Tool;
import com.calbedor.util.UpdateManager;

import java.util.List;

public class WCMAppActivity extends TabActivity {
	private static final String		TAG						= "WCMAppActivity";

	private Handler					handler					= null;
	private LayoutInflater			m_oLayoutInflater		= null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		m_oLayoutInflater = LayoutInflater.from(this);

		// The handler must exist before initTabs runs, because the worker thread reads the handler
		// field when posting; in the reverse order it could still be null there.
		initHandler();

		initTabs();
		
		UpdateManager manage = new UpdateManager(this);
		manage.checkUpdate(1);
		startService(new Intent(this, PushService.class));
		
		ActivityManager.getInstance().addActivity(this);
	}

	private void initTabs() {

		// Loading runs off the UI thread, and the result goes back through the handler, since tabs
		// may only be added on the thread that owns the views.
		new Thread(new Runnable() {
			@Override
			public void run() {

				ChannelService channelService = new ChannelService(getApplicationContext());
				
				List datas = null;
				// If loading fails, datas stays null and is still posted, so the handler always
				// receives exactly one message.
				try {
					datas = channelService.getFirstlevelChannels();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				Message msg = handler.obtainMessage(101);
				// This overwrites the 101 given to obtainMessage, so the message arrives as what
				// 1, which is the case the handler acts on.
				msg.what = 1;
				msg.obj = datas;
				handler.sendMessage(msg);
			}
		}).start();
	}

	protected void initHandler() {
		// The no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread in onCreate, so handleMessage can touch the TabHost.
		handler = new Handler() {
			@SuppressWarnings("rawtypes")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						TabHost tabHost = getTabHost();

						ChannelService channelService = new ChannelService(getApplicationContext());
						List datas = (List) msg.obj;
						int i;

						// A null list makes size() throw here, and the catch skips all channel
						// tabs. An exception partway through the loop keeps the tabs already
						// added. In both cases the search and more tabs below are still added.
						try {
							// Caps the number of channel tabs: for example, 7 channels against a
							// limit of 4 give tabs for channels 0 to 3 only.
							int listSize = datas.size() < AppConstants.CHANNEL_NAV_SHOW_NUM ? datas.size() : AppConstants.CHANNEL_NAV_SHOW_NUM; 
							Channel channel = null;
							for (i = 0; i < listSize; i++) {
								channel = (Channel) datas.get(i);
								String sName = channel.getName();
								String sType = channel.getType();
								int id = channel.getId();

								// The channel's type string picks which activity shows it. The
								// channel id and the HostPage flag reach that activity as extras.
								Class<?> desClass = ListTypeHelper.getActivityClass(getApplicationContext(), sType);
								
								Intent intent = new Intent().setClass(WCMAppActivity.this, desClass);
								Bundle bundle = new Bundle();
								bundle.putInt("ChannelId", id);
								bundle.putBoolean("HostPage", true);
								intent.putExtras(bundle);

								String sIcon = channelService.getChannelIconPath(channel);
								// The tab tag is the channel id as text. Search and more use the
								// fixed tags "-1" and "-2".
								TabHost.TabSpec spec = tabHost.newTabSpec(id + "").setIndicator(getTitleView(sName, sIcon)).setContent(intent);
								tabHost.addTab(spec);	
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						Intent searchintent = new Intent().setClass(WCMAppActivity.this, SearchActivity.class);
						TabHost.TabSpec spec = tabHost.newTabSpec("-1").setIndicator(getTitleView(getResources().getString(R.string.common_search), R.drawable.tab_ic_search)).setContent(searchintent);
						tabHost.addTab(spec);

						Intent moreintent = new Intent().setClass(WCMAppActivity.this, MoreActivity.class);
						spec = tabHost.newTabSpec("-2").setIndicator(getTitleView(getResources().getString(R.string.common_more), R.drawable.tab_ic_more)).setContent(moreintent);
						tabHost.addTab(spec);

						// This selects the first channel tab, or the search tab when no channel
						// tab was added.
						tabHost.setCurrentTab(0);

					default:
				}
			}
		};
	}

	/**
	 * The icon is set only when the cached file exists on disk; otherwise the indicator keeps the
	 * image defined in the layout.
	 */
	private View getTitleView(String _name, String _iconPath) {
		View v = m_oLayoutInflater.inflate(R.layout.bottom_tab_indicator, null);
		ImageView tabIcon = (ImageView) v.findViewById(R.id.tab_icon);
		TextView tabTitle = (TextView) v.findViewById(R.id.tab_title);

		if (FileHelper.fileExists(_iconPath)) {
			Uri uri = Uri.parse(_iconPath);
			tabIcon.setImageURI(uri);
		}

		tabTitle.setText(_name);

		return v;
	}

	/**
	 * This variant is used for the fixed tabs, which take their icon from a drawable resource
	 * rather than a downloaded file.
	 */
	private View getTitleView(String _name, int _resource) {
		View v = m_oLayoutInflater.inflate(R.layout.bottom_tab_indicator, null);
		ImageView tabIcon = (ImageView) v.findViewById(R.id.tab_icon);
		TextView tabTitle = (TextView) v.findViewById(R.id.tab_title);

		tabIcon.setImageResource(_resource);

		tabTitle.setText(_name);

		return v;
	}
	
	@Override
   	public boolean onOptionsItemSelected(MenuItem item) {
   		// Options handled here return true. Any other id is passed to the superclass, and its
   		// answer is returned.
   		boolean flag = true;
   		
   		CMyLog.i(TAG, " Menu item Id:" + item.getItemId());
   		
   		switch (item.getItemId())
   		{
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
				break;
   		}
   		
   		return flag;
   	} 

   	@Override
   	public boolean onCreateOptionsMenu(Menu menu) {
   		getMenuInflater().inflate(R.menu.menu, menu);
   		return true;
   	}
}
