/*
 * Shows one channel's documents using the list, grid and loading state inherited from
 * ListBaseActivity. onCreate wires up the pull-to-refresh list, grid and loading views, loads the
 * Channel for the "ChannelId" extra to get its list type, then builds the header and requests the
 * initial data with setData. With "HostPage" true it runs inside a tab host: its own header is
 * hidden, the refresh button and progress bar come from the parent TabActivity, and the back key
 * goes to the default handling.
 */
package com.calbedor.jiangmen;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calbedor.persistent.Channel;
import com.calbedor.service.ChannelService;
import com.calbedor.util.AppConstants;
import com.calbedor.util.Tool;
import com.calbedor.view.CMyTextView;
import com.calbedor.widget.CMyListView;
import com.calbedor.widget.CMyRefreshListView;

/**
 *列表页
 */

public class SingleListActivity extends ListBaseActivity {
	
	private Channel m_oChannel = null;
	/**
	 * Inverse of the HostPage extra; true means standalone, with its own header and back handling.
	 */
	private boolean m_bShowTitle = true;

	public void onCreate(Bundle savedInstanceState) {
		super.activityCreate(savedInstanceState);
		setContentView(R.layout.singlelistpage_layout);
		m_oPullRefreshListView = (CMyRefreshListView) findViewById(R.id.pulllistview);
		m_oItemlist = m_oPullRefreshListView.getListView();
		m_oPullRefreshListView.setRefreshView(R.layout.pull_to_refresh_header);
		m_oPullRefreshListView.setOnRefreshListener("news", this);
		// The top-head view is inflated with no parent and then added to the list as a header.
		m_oTopHeadLayout = this.getLayoutInflater().inflate(R.layout.top_head_layout, null);
		((CMyListView)m_oItemlist).addHeaderView(m_oTopHeadLayout, null, false);
		initBottomMoreLayout();
		m_oGridViewlist = (GridView) findViewById(R.id.gridview);
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		m_oGridViewLoadingMore = (RelativeLayout) findViewById(R.id.gridview_loading_more);
		setOnListItemClickListener(m_oItemlist);
		setOnListItemClickListener(m_oGridViewlist);
		
		Intent oIntent = getIntent();
		Bundle oBundle = oIntent.getExtras();
		// Bundle.getInt returns 0 if ChannelId is absent; the channel lookup below then decides
		// whether the screen can open.
		m_nCurrChannelID = oBundle.getInt("ChannelId");
		m_bShowTitle = !oBundle.getBoolean("HostPage");
		
		ChannelService channelService = new ChannelService(  
				getApplicationContext() );
		try {
			// If the lookup throws, or returns null so that getType throws, the activity finishes
			// before the handler, header or data are set up.
			m_oChannel = channelService.findById(m_nCurrChannelID);
			m_sCurrChnlListType = m_oChannel.getType();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		// Handler and header are set up before setData, so the load has a progress bar and handler
		// in place.
		initHandler();
		initHead();

		setData(AppConstants.INIT_LIST_DATA);
		
		ActivityManager.getInstance().addActivity(this);
	}

	private void initHead() {
		RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.header);
		if (m_bShowTitle){
			m_oRefreshImageView = (ImageView) findViewById(R.id.refresh);
		    top_progressbar = (ProgressBar) findViewById(R.id.top_progressbar);
		}else{
			// In host mode the parent must be a TabActivity, or this cast throws; the parent's
			// refresh button is made visible for this tab.
			TabActivity tabActivity = (TabActivity) this.getParent();
			m_oRefreshImageView = ((ImageView)tabActivity
					.findViewById(R.id.refresh));
			m_oRefreshImageView.setVisibility(View.VISIBLE);
			
			top_progressbar = ((ProgressBar)tabActivity.findViewById(R.id.top_progressbar));
		}
			// The same listener is attached whether the button belongs to this page or to the tab
			// host; with no network it only shows a toast.
			m_oRefreshImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Tool.checkNetWork(getApplicationContext())){
						Toast.makeText(getApplicationContext(), "",
								Toast.LENGTH_SHORT).show();
					}else{
                       setData(AppConstants.REFRESH_LIST_DATA);
					}
					
				}
			});
		if (!m_bShowTitle){
			headerLayout.setVisibility(View.GONE);
		}else{
			CMyTextView headText = (CMyTextView) findViewById(R.id.header_title);
			String sName = m_oChannel.getName();
			int maxlength = headText.getMaxLength();
			headText.setText(CMyTextView.filterString(sName, maxlength));
			ImageView logoview =(ImageView) findViewById(R.id.logo);
			// In standalone mode the logo acts as a back button that closes this screen.
			logoview.setImageResource(R.drawable.return_btn_press);
			logoview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    finish();
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only standalone pages handle back here; a repeat count of 0 ignores key auto-repeat, and
		// host-mode pages pass the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && m_bShowTitle) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
