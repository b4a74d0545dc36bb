/*
 * Tests, against the stub server, how cached files are cleared by age or all at once, which
 * defaults the settings take, how cs.xml keys are looked up, and that a failed config download
 * falls back to the local copy. write creates a file with a chosen age. The cached config map is
 * cleared after each test, so each test starts without cached keys.
 */
package com.calbedor.jiangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calbedor.jiangmen.manage.ServerConfigInfoHelper;
import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.service.DocumentService;
import com.calbedor.util.AppConstants;
import com.calbedor.util.FilePathHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

/**
 * 清除缓存的两种方式、设置的缺省值、cs.xml 的解析与下载失败时沿用本地副本。
 */
public class CacheAndConfigRulesTest extends AppTestCase {
	/**
	 * The modification time is moved back by _age milliseconds, placing files on either side of
	 * the one-week limit; the assert fails if the file system refuses the new time.
	 */
	private static File write(File _file, String _text, long _age) throws Exception {
		_file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(_file)) {
			out.write(_text.getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(_file.setLastModified(System.currentTimeMillis() - _age));
		return _file;
	}

	@After
	public void forgetConfig() {
		ServerConfigInfoHelper.m_oConfigInfo.clear();
	}

	@Test
	public void lastWeekModeRemovesOnlyOldFilesAllModeRemovesEverything() throws Exception {
		File root = new File(FilePathHelper.getRootFilePath());
		// Eight days is past a week; the kept files are one hour and six days old, both inside it,
		// and the cases cover both the root and a subfolder.
		long lEightDays = 8L * 24 * 3600 * 1000;
		File oldTop = write(new File(root, "a.xml"), "", lEightDays);
		File newTop = write(new File(root, "b.xml"), "", 3600 * 1000);
		File oldSub = write(new File(root, "101/c.xml"), "", lEightDays);
		File newSub = write(new File(root, "101/d.xml"), "", 6L * 24 * 3600 * 1000);
		DocumentService service = new DocumentService(app);

		service.clearCacheData(AppConstants.CLEAR_CACHE_LAST_WEEK_MODE);
		assertFalse(oldTop.exists() || oldSub.exists());
		assertTrue(newTop.exists() && newSub.exists());

		service.clearCacheData(AppConstants.CLEAR_CACHE_ALL_MODE);
		// All mode empties the root, including the 101 subfolder itself.
		assertEquals(0, root.list().length);
	}

	@Test
	public void settingsDefaultToServerAddressOnlineAndAutoPush() {
		// Clearing the stored preferences makes each getter fall back to its default.
		app.getSharedPreferences(SysSettingHelper.SETTING_FILE_NAME, 0).edit().clear().commit();
		assertEquals("http://www.portal.example/pub/mo", SysSettingHelper.getWCMAddress(app));
		assertFalse(SysSettingHelper.isOffline(app));
		assertTrue(SysSettingHelper.isAutoPush(app));
	}

	@Test
	public void offlineConfigIsReadFromLocalCopyIgnoringCaseAndEmptyValues() throws Exception {
		// In offline mode the config comes only from the cs.xml file written here.
		SysSettingHelper.saveOffline(app, "1");
		ServerConfigInfoHelper.m_oConfigInfo.clear();
		write(new File(FilePathHelper.getRootFilePath(), "cs.xml"),
				"<config>\n <SearchUrl> http://127.0.0.1/s.xml </SearchUrl>\n <appname></appname>\n</config>", 0);
		assertEquals("http://127.0.0.1/s.xml", ServerConfigInfoHelper.getConfigInfo(app, "searchurl"));
		assertNull(ServerConfigInfoHelper.getConfigInfo(app, "appname"));
		assertNull(ServerConfigInfoHelper.getConfigInfo(app, "cmturl"));
	}

	@Test
	public void onlineConfigIsDownloadedAndAFailedDownloadKeepsTheLocalCopy() throws Exception {
		ServerConfigInfoHelper.m_oConfigInfo.clear();
		File local = write(new File(FilePathHelper.getRootFilePath(), "cs.xml"), "<config><appname>旧</appname></config>", 0);
		// The site path does not exist, so the download fails and the old local file still
		// answers.
		SysSettingHelper.saveWCMAddress(app, server.getBaseUrl() + "/nosuchsite");
		assertEquals("旧", ServerConfigInfoHelper.getConfigInfo(app, "appname"));

		ServerConfigInfoHelper.m_oConfigInfo.clear();
		SysSettingHelper.saveWCMAddress(app, server.getBaseUrl());
		assertEquals(server.getBaseUrl() + "/search.xml", ServerConfigInfoHelper.getConfigInfo(app, "SEARCHURL"));
		assertEquals("新闻客户端", ServerConfigInfoHelper.getConfigInfo(app, "appname"));
		// The downloaded file has replaced the tiny local one, so it is now much longer.
		assertTrue(local.length() > 100);
	}
}
