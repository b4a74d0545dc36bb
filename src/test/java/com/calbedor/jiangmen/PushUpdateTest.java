/*
 * Covers two things the main screen starts: the push service and the version check against the
 * stub server. The push test builds PushService directly and publishes document 1001. It pumps the
 * main looper for up to 25 seconds until one notification appears whose content intent opens that
 * document, and destroying the service must also end its polling thread. The update test publishes
 * version 1 and then version 2, starting the app each time, and expects exactly one dialog, the
 * update offer for the newer version.
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.wcmstub.WcmServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * 主界面启动的推送服务与版本检查。
 */
public class PushUpdateTest extends AppTestCase {

	@Test
	public void pushRaisesANotificationThatOpensItsDocument() throws Exception {
		startApp();
		// The main screen must have started PushService as its first service.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());

		// Auto push is saved as on before the service is created.
		SysSettingHelper.saveAutoPush(app, "1");
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
		try {
			server.publishPush(1001);
			// 服务每 10 秒查一次推送
			long lEnd = System.currentTimeMillis() + 25000;
			// Up to 25 seconds covers two 10-second polls; each pass idles the main looper so
			// posted notification work runs.
			while (notifications.size() == 0 && System.currentTimeMillis() < lEnd) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			assertEquals(1, notifications.size());
			Notification notification = notifications.getAllNotifications().get(0);
			assertEquals("侨乡新貌：城区绿道全线贯通", notification.tickerText.toString());
			Intent open = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(DocumentDetailActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(1001, open.getIntExtra("docid", 0));
			assertEquals(101, open.getIntExtra("channelid", 0));
			// The document URL must end in the channel and document ids, 101/1001.xml.
			assertTrue(open.getStringExtra("docurl").endsWith("/101/1001.xml"));
		} finally {
			service.destroy();
		}
		// 服务销毁后，它查推送的线程随之结束
		waitFor(() -> Thread.getAllStackTraces().values().stream()
				.noneMatch(_stack -> Arrays.toString(_stack).contains("GetPushDocThreadHandler")));
	}

	@Test
	public void updateIsOfferedOnlyForANewerVersion() {
		// Request path of the version check, used to tell when the first check has reached the
		// server.
		String sUpdatePath = WcmServer.BASE_PATH + "/update.txt";
		server.publishVersion(1);
		try {
			List<String> requests = server.getRequests();
			int nBefore = requests.size();
			startApp();
			// Only requests made after this start count, so a check from an earlier start cannot
			// end the wait.
			waitFor(() -> requests.subList(nBefore, requests.size()).contains(sUpdatePath));

			server.publishVersion(2);
			startApp();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			// 同一版本的那次检查什么也没说：只有新版本的这一个对话框
			assertEquals(1, ShadowDialog.getShownDialogs().size());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.soft_update_title), shadowOf(dialog).getTitle().toString());
			assertTrue(dialog.isShowing());
		} finally {
			// Leaves version 2 published whether or not the assertions pass.
			server.publishVersion(2);
		}
	}
}
