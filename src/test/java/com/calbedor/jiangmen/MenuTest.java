/*
 * Drives the options menu of the main screen and of the news tab screen through Robolectric
 * shadows, and checks that each item works on both screens in turn. The item order is read once
 * from the main screen. For each screen, the loop opens settings, clears cache files older than
 * the cutoff while keeping a fresh one, shows the about dialog and raises the exit dialog. Only
 * the last exit dialog is confirmed, after the loop, so both screens must be finishing at the end.
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.calbedor.util.FilePathHelper;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 主界面与频道列表页的菜单：设置、清除缓存（默认一周前）、关于、退出。
 */
public class MenuTest extends AppTestCase {
	@Test
	public void menuOnTabScreensOpensSettingsClearsCacheShowsAboutAndExits() throws Exception {
		WCMAppActivity main = startApp();
		ListBaseActivity news = startTab(main, "1");
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// Expected order of the menu items; menu.getItem(i) is positional, so moving an item in
		// the menu breaks this check.
		int[] ids = { R.id.setting, R.id.cleal_cache, R.id.about, R.id.exit };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], menu.getItem(i).getItemId());
		}

		File root = new File(FilePathHelper.getRootFilePath());
		for (Activity screen : new Activity[] { main, news }) {
			assertTrue(shadowOf(screen).clickMenuItem(R.id.setting));
			assertEquals(SettingActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

			File old = new File(root, "old.txt");
			File recent = new File(root, "recent.txt");
			new FileWriter(old).close();
			new FileWriter(recent).close();
			// Backdates old.txt by eight days, one day past the one-week cutoff, so it is cleared,
			// while recent.txt, just written, is kept.
			assertTrue(old.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
			shadowOf(screen).clickMenuItem(R.id.cleal_cache);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper runs the work posted by the confirm click before the files
			// are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(old.exists());
			assertTrue(recent.exists());

			shadowOf(screen).clickMenuItem(R.id.about);
			assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.version_info));

			shadowOf(screen).clickMenuItem(R.id.exit);
			assertEquals(main.getString(R.string.exit_alertdialog_title),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
		// The latest dialog is the exit dialog raised on the second screen; confirming it must
		// finish both screens.
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing() && news.isFinishing());
	}
}
