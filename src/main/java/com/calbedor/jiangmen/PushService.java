/*
 * Runs in the background, polling a server for one pushed document and posting a status-bar
 * notification for it. onCreate starts a worker thread that sleeps for the configured interval and
 * skips the round unless auto push is on, the network is up and isValidate reports a new server
 * timestamp. It then downloads notify.xml, reads the attributes of its first "d" element and
 * passes them to showNotification. isValidate saves each new timestamp under "lpt" in the "push"
 * preferences, so a timestamp triggers at most one notification. onDestroy interrupts the thread
 * to end the loop.
 */
package com.calbedor.jiangmen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.calbedor.jiangmen.manage.ServerConfigInfoHelper;
import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.util.AppConstants;
import com.calbedor.util.CMyLog;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 自动推送文档
 * @see android.app.Service
 */
public class PushService extends Service {
	/**
	 * Name of the preferences file that keeps the last seen server timestamp under the key "lpt".
	 */
	public static final String PUSH = "push";
	private static final String TAG = "PushService";
	private NotificationManager mNotificationManager = null;
	private SharedPreferences push;
	/**
	 * Overwritten from SysSettingHelper at the start of each loop round, before the sleep.
	 */
	private Long sleepTime = AppConstants.PUSH_SLEEP_TIME; // 默认10秒钟检查一次是否推送
	/**
	 * cancel and notify both use this id, so a new push notification replaces the previous one.
	 */
	private int NID = 1;

	/*
	 * 获取xml地址的通知为intent，添加docid，docurl，channelid
	 */
	private Intent getIntent4Xml(String _docid, String _channelId, String _docTitle, String _docUrl) {
		// Integer.parseInt throws NumberFormatException for a non-numeric id or channel id; it
		// propagates to run, which logs it and drops that round's notification.
		Intent intent = new Intent();
		intent.setClass(PushService.this, DocumentDetailActivity.class);
		// Needed because the activity is launched from a service context rather than from an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putInt("docid", Integer.parseInt(_docid));
		bundle.putString("docurl", _docUrl);
		bundle.putInt("channelid", Integer.parseInt(_channelId));
		bundle.putBoolean("showotherinfo", true);
		bundle.putBoolean("ispush", true);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Overload for web pages: it opens DocWebViewActivity with only the address and channel.
	 */
	private Intent getIntent4Xml(String _docUrl, String _channelId)
	{
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		intent.setClass(PushService.this, DocWebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		bundle.putString("docurl", _docUrl);
		bundle.putInt("channelid", Integer.parseInt(_channelId));
		bundle.putBoolean("ispush", true);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 根据推送文档的地址显示通知，xml 地址打开文档详情，其他地址打开网页
	 */
	private void showNotification(String _docid, String _channelId, String _docTitle, String _docUrl) {
		Notification notification = new Notification(R.drawable.ic_state, _docTitle, System.currentTimeMillis());
		// The previous notification is removed even when this call then returns early without
		// posting.
		mNotificationManager.cancel(NID);

		notification.defaults = Notification.DEFAULT_ALL;
		if (StringHelper.isEmpty(_docUrl) || StringHelper.isEmpty(_docTitle)) {
			return;
		}
		// The address suffix picks the target: "x.xml" opens document detail, "x.html" or "x.htm"
		// opens the web view, and anything else is logged and dropped.
		if (_docUrl.endsWith(".xml")) {
			Intent intent = getIntent4Xml(_docid, _channelId, _docTitle, _docUrl);
			// Request code 2 with FLAG_CANCEL_CURRENT replaces an earlier pending intent, so the
			// tap carries this document's extras.
			notification.setLatestEventInfo(this, "", _docTitle, PendingIntent.getActivity(this, 2, intent,
					PendingIntent.FLAG_CANCEL_CURRENT));
		}

		else if (_docUrl.endsWith(".html") || _docUrl.endsWith(".htm")) {
			Intent intent = getIntent4Xml(_docUrl, _channelId);
			notification.setLatestEventInfo(this, "", _docTitle, PendingIntent.getActivity(this, 2, intent,
					PendingIntent.FLAG_CANCEL_CURRENT));
		}

		else {
			CMyLog.e(TAG, "" + _docUrl);
			return;
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(NID, notification);
	}

	private Thread mPushThread;

	class GetPushDocThreadHandler implements Runnable {
		/**
		 * Returns true only when the server timestamp is less than 24 hours old and differs from
		 * the stored one; a missing address, missing file, stale or unchanged value, or any
		 * exception gives false.
		 */
		private boolean isValidate() {
			boolean bChanged = false;
			try {
				/*
				 * 判断util检查日期和本地日期是否一样,就判断文档逐字号时间，24小时以上就不推送，超过24小时表示文档都没更新了
				 * 当前时间比lptdate从服务器获取的时间大，就丢掉该文档推送
				 */
				String sLptUrl = ServerConfigInfoHelper.getConfigInfo(PushService.this.getApplicationContext(),
						"notifylpturl");
				if (StringHelper.isEmpty(sLptUrl)) {
					CMyLog.e(TAG, "notify_lpt_url is null");
					return bChanged;
				}
				String sLptLocalPath = StringHelper.setStrEndWith(FilePathHelper.getRootFilePath(), File.separator)
						+ "notifylpt.txt";
				HttpClient.post(sLptUrl, sLptLocalPath);
				if (FileHelper.fileExists(sLptLocalPath)) {
					push = getSharedPreferences(PUSH, Context.MODE_PRIVATE);
					// 服务器端的时间
					String sServerLpt = FileHelper.readFile(sLptLocalPath, "utf-8");
					// Non-numeric file content throws here and is caught below, giving false.
					long lServerLpt = Long.parseLong(sServerLpt);
					long currentTime = System.currentTimeMillis();
					// 1000*60*60*24 is 86,400,000 ms; with a server value 25 hours old this
					// returns false and leaves the stored value as it is.
					if (currentTime - lServerLpt > (1000 * 60 * 60 * 24)) { // 判断文档逐字号时间，24小时以上就不推送
						return bChanged;
					} else {
						// 与本地时间比较，只有不相等才重新提醒
						String localLpt = push.getString("lpt", "0");
						// The new value is saved before the notification is fetched, so if that
						// later download or parse fails, this timestamp will not trigger again.
						if (!localLpt.equals(sServerLpt)) {
							SharedPreferences.Editor editor = push.edit();
							editor.putString("lpt", sServerLpt);
							editor.commit();
							bChanged = true;
						}
					}
				}
			} catch (Exception e) {
				CMyLog.e(TAG, e.getMessage());
			}
			return bChanged;
		}

		public GetPushDocThreadHandler() {
		}

		@Override
		public void run() {
			// Sleeps first, so the first check comes one interval after the service starts.
			while (true) {
				try {
					sleepTime = SysSettingHelper.getPushSleepTime(PushService.this.getApplicationContext());
					Thread.sleep(sleepTime);
					// Short-circuit order means isValidate, and its download, runs only when auto
					// push is on and the network is available.
					if (SysSettingHelper.isAutoPush(PushService.this.getApplicationContext()) == false
							|| Tool.checkNetWork(PushService.this.getApplicationContext()) == false
							|| isValidate() == false)
						continue;

					String sPushUrl = ServerConfigInfoHelper
							.getConfigInfo(PushService.this.getApplicationContext(), "notifyurl");
					if (StringHelper.isEmpty(sPushUrl)) {
						continue;
					}
					String sPushLocalPath = StringHelper.setStrEndWith(FilePathHelper.getRootFilePath(),
							File.separator)
							+ "notify.xml";
					HttpClient.post(sPushUrl, sPushLocalPath);
					if (FileHelper.fileExists(sPushLocalPath)) {
						// External entities are not expanded and DOCTYPE declarations are
						// rejected; if the parser lacks that feature, it parses with only the
						// entity setting.
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// the downloaded file must not pull in external entities
						factory.setExpandEntityReferences(false);
						try {
							factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException ignored) {
						}
						DocumentBuilder builder = factory.newDocumentBuilder();
						// parse the xml file
						Document xmldoc = builder.parse(new File(sPushLocalPath));
						// Tag name attribute
						NodeList infonodes = xmldoc.getElementsByTagName("d");
						// Only the first "d" element is used; any later ones are ignored.
						Node node = infonodes.item(0);

						if (null != node) {
							NamedNodeMap attributes = node.getAttributes();
							// A missing attribute gives null here and a NullPointerException,
							// caught below, which also skips deleting the file.
							String newDocId = attributes.getNamedItem("id").getNodeValue();
							String docUrl = attributes.getNamedItem("url").getNodeValue();
							String docTitle = attributes.getNamedItem("title").getNodeValue();
							String channelid = attributes.getNamedItem("channelid").getNodeValue();
							showNotification(newDocId, channelid, docTitle, docUrl);
						} else {
							CMyLog.e(TAG, "node is null for push info");
						}
						// The file is removed so that a later round reads only a new download.
						FileHelper.deleteFile(sPushLocalPath);
					}
				} catch (InterruptedException e) {
					// Thrown by Thread.sleep when onDestroy interrupts the thread; returning ends
					// the loop.
					return;
				} catch (Exception e) {
					CMyLog.e(TAG, e.getMessage());
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// init the Notification manager
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		push = getSharedPreferences(PUSH, Context.MODE_PRIVATE); // only visible from inside this
												// app
		// start the thread for searching announcement
		mPushThread = new Thread(new GetPushDocThreadHandler());
		mPushThread.start();
	}

	@Override
	public void onDestroy() {
		mPushThread.interrupt();
		super.onDestroy();
	}
}
