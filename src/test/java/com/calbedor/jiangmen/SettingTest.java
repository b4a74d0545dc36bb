/*
 * Exercises SettingActivity opened from the main menu. Saving a new address goes through a confirm
 * dialog, after which the address must be stored trimmed, cached channel files cleared, and both
 * the settings and main screens closed. Saving an empty address must toast and change nothing.
 * Saving the same address with offline ticked and auto push unticked must close only the settings
 * screen and store both flags, offline as the string "1".
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.util.FilePathHelper;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 设置：确认后保存新的服务器地址、清除缓存并关闭应用；离线与自动推送的保存；空地址被拒绝。
 */
public class SettingTest extends AppTestCase {
	private SettingActivity openSettings(WCMAppActivity _main) {
		shadowOf(_main).clickMenuItem(R.id.setting);
		// The menu click only queues an intent; startNext builds the activity that intent names.
		return startNext(_main, SettingActivity.class);
	}

	@Test
	public void newAddressConfirmedIsSavedCacheClearedAndAppClosed() {
		WCMAppActivity main = startApp();
		SettingActivity setting = openSettings(main);
		File root = new File(FilePathHelper.getRootFilePath());
		assertTrue(new File(root, "channels.xml").exists());
		((EditText) setting.findViewById(R.id.wcm_address)).setText(" http://127.0.0.1:9/pub/mo ");
		setting.findViewById(R.id.saveButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming posts work to the main looper; idling runs it before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> setting.isFinishing());
		assertEquals("http://127.0.0.1:9/pub/mo", SysSettingHelper.getWCMAddress(app));
		assertFalse(new File(root, "channels.xml").exists());
		assertTrue(main.isFinishing());
	}

	@Test
	public void offlineAndAutoPushAreSavedAndEmptyAddressIsRefused() {
		WCMAppActivity main = startApp();
		String sAddress = SysSettingHelper.getWCMAddress(app);
		SettingActivity setting = openSettings(main);
		EditText address = setting.findViewById(R.id.wcm_address);
		address.setText("");
		setting.findViewById(R.id.saveButton).performClick();
		// A single toast marks the refusal; the screen stays open and the stored address is
		// unchanged.
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(setting.isFinishing());
		assertEquals(sAddress, SysSettingHelper.getWCMAddress(app));

		address.setText(sAddress);
		((CheckBox) setting.findViewById(R.id.unonline_check)).setChecked(true);
		((CheckBox) setting.findViewById(R.id.autosend_check)).setChecked(false);
		setting.findViewById(R.id.saveButton).performClick();
		// The unchanged address needs no confirm dialog: settings closes at once and the main
		// screen stays open.
		assertTrue(setting.isFinishing() && !main.isFinishing());
		assertTrue(SysSettingHelper.isOffline(app));
		assertFalse(SysSettingHelper.isAutoPush(app));
		assertEquals("1", app.getSharedPreferences(SysSettingHelper.SETTING_FILE_NAME, 0).getString(SysSettingHelper.OFFLINE, ""));
	}
}
