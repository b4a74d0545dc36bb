/*
 * Shows the splash layout while a background thread prepares app data, then opens WCMAppActivity
 * and finishes itself. After a 100 ms pause the thread creates a .nomedia file in the project
 * folder, then loads demo data, list type info, channel info and server config in that order. Each
 * step is guarded, so a failure is logged and the next step still runs. A failed channel load also
 * posts a message to mHandler, which shows its text as a toast on the UI thread.
 */
package com.calbedor.jiangmen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calbedor.jiangmen.manage.ServerConfigInfoHelper;
import com.calbedor.listtype.ListTypeHelper;
import com.calbedor.service.ChannelService;
import com.calbedor.util.DemoDataHelper;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;

import java.io.File;

/**
 * 启动页面
 */

public class SplashActivity extends Activity {

	/**
	 * The application context is stored so the worker thread can use a context that does not
	 * depend on this activity staying alive.
	 */
	private Context m_oContext = null;

	/** 启动延迟（毫秒） */
	private final int SPLASH_DISPLAY_LENGHT = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		m_oContext = getApplicationContext();
		// The thread starts after setContentView, so the splash layout is on screen while the data
		// loads.
		new InitDataThread().start();
		ActivityManager.getInstance().addActivity(this);
	}

	private class InitDataThread extends Thread {
		public void run() {
			try {
				sleep(SPLASH_DISPLAY_LENGHT);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			initNomediaFile();
			try {
				DemoDataHelper.initDemoData(m_oContext);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try{
				ListTypeHelper.loadListTypeInfo(m_oContext);
			}catch(Exception e){
				e.printStackTrace();
			}
			ChannelService channelService = new ChannelService(m_oContext);
			try {
				channelService.loadChannelInfo();
			} catch (Exception e) {
				e.printStackTrace();
				// Only the channel-load failure posts a message; its obj is non-null, so the
				// handler shows it.
				Message msg = mHandler.obtainMessage();
				msg.obj = "";
				mHandler.sendMessage(msg);
			}
			try {
				ServerConfigInfoHelper.loadConfigInfo(SplashActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after all the guarded steps, whether they succeeded or not, so the main
			// screen opens even when loading failed.
			startMainActivity();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Object oMsg = msg.obj;
			// Messages without an obj are ignored.
			if (oMsg != null){
				String sMsg = oMsg.toString();
				Toast.makeText(m_oContext, sMsg, Toast.LENGTH_SHORT).show();
			}
			
		}
	};

	/**
	 * Results from activities started for a result are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void startMainActivity() {
		// 跳转至主页面
		Intent mainIntent = new Intent(SplashActivity.this,
				WCMAppActivity.class);
		SplashActivity.this.startActivity(mainIntent);
		// 结束启动画面
		SplashActivity.this.finish();
	}

	/**
	 * Creates an empty .nomedia file, the Android marker that tells the media scanner to skip a
	 * folder, only when it is missing. It then broadcasts ACTION_MEDIA_MOUNTED for that file URI.
	 * Write or broadcast errors are swallowed, so startup continues either way.
	 */
	private void initNomediaFile(){
		String sNoMediaFilePath = FilePathHelper.getProjectFilePath()
				+ File.separator + ".nomedia";
		
		File f = new File(sNoMediaFilePath);
		if (!f.exists()) {
			try {
				FileHelper.writeFile(sNoMediaFilePath, "", "UTF-8");
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + sNoMediaFilePath)));
			} catch (Exception e) {

			}
		}
	}
}
