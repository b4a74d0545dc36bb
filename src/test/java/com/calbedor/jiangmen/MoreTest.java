/*
 * Walks the five rows of the More tab's list by position: settings, cache clearing, about, SMS
 * share and exit. Each row is clicked with ListView.performItemClick, and the result is read from
 * the next started intent or the latest AlertDialog shadow. Cache clearing picks the second choice
 * of a two-item dialog, which must remove channel files that startup wrote. The exit row finishes
 * the screens only once its dialog is confirmed.
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.util.FilePathHelper;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 更多：设置、清除缓存、关于、短信分享应用地址、退出五项。
 */
public class MoreTest extends AppTestCase {
	@Test
	public void fiveItemsOpenSettingsClearCacheShowAboutShareAndExit() {
		WCMAppActivity main = startApp();
		MoreActivity more = startTab(main, "-2");
		ListView list = more.findViewById(R.id.list);
		assertEquals(5, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		File root = new File(FilePathHelper.getRootFilePath());
		// Startup must already have saved both channel files, so their absence afterwards proves
		// the clearing.
		assertTrue(new File(root, "channels.xml").exists() && new File(root, "cs.xml").exists());
		list.performItemClick(null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, dialog.getListView().getCount());
		// Selects the second of the two choices before confirming; that choice must remove
		// channels.xml and cs.xml too.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(root, "channels.xml").exists() || new File(root, "cs.xml").exists());

		list.performItemClick(null, 2, 2);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The about dialog's three text views are read by id and compared word for word.
		assertEquals("新闻客户端 当前版本：1.0", ((TextView) dialog.findViewById(R.id.version_info)).getText().toString());
		assertEquals("本客户端发布示例站点的新闻，供开发与测试使用。",
				((TextView) dialog.findViewById(R.id.companyinfo)).getText().toString());
		assertEquals("示例站点 版权所有", ((TextView) dialog.findViewById(R.id.copyright)).getText().toString());

		list.performItemClick(null, 3, 3);
		Intent sms = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// The share text is the stub server's base URL plus /app.apk, carried in the sms_body
		// extra of a VIEW intent.
		assertEquals(server.getBaseUrl() + "/app.apk", sms.getStringExtra("sms_body"));

		list.performItemClick(null, 4, 4);
		// Clicking exit only raises the confirm dialog; nothing finishes before its positive
		// button is pressed.
		assertFalse(main.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing() && more.isFinishing());
	}
}
