/*
 * Checks ServerConfigInfoHelper, which keeps cs.xml in the static m_oConfigInfo map. A lookup
 * downloads the file from the AppTestCase server into the root file path, matches keys in any
 * letter case and gives null for an unknown key. When the server cannot be reached, loadConfigInfo
 * reads the local copy, and blank values give null.
 */
package com.calbedor.jiangmen.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calbedor.jiangmen.AppTestCase;
import com.calbedor.util.FilePathHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** 服务器配置 cs.xml 的载入 */
public class ServerConfigInfoHelperTest extends AppTestCase {
	// 配置在进程内只载入一次：不把本测试的配置留给其他测试
	@After
	public void forgetConfig() {
		ServerConfigInfoHelper.m_oConfigInfo.clear();
	}

	@Test
	public void configDownloadedAndReadByAnyCase() throws Exception {
		// Cleared at the start too, so this test sees a load it caused itself rather than a map
		// left by an earlier test.
		ServerConfigInfoHelper.m_oConfigInfo.clear();
		// The search URL in the served cs.xml points back at the test server, hence the base URL
		// in the expected value.
		assertEquals(server.getBaseUrl() + "/search.xml", ServerConfigInfoHelper.getConfigInfo(app, "searchurl"));
		assertEquals("sina", ServerConfigInfoHelper.getConfigInfo(app, "WbType"));
		assertNull(ServerConfigInfoHelper.getConfigInfo(app, "nosuchkey"));
		assertEquals(true, new File(FilePathHelper.getRootFilePath(), "cs.xml").exists());
	}

	@Test
	public void failedDownloadKeepsLocalCopyAndSkipsEmptyValues() throws Exception {
		File local = new File(FilePathHelper.getRootFilePath(), "cs.xml");
		local.getParentFile().mkdirs();
		// appname holds only a space, so the test expects it treated as empty; the qq value of
		// wbtype can only come from this local file.
		Files.write(local.toPath(), "<config><appname> </appname><wbtype>qq</wbtype></config>".getBytes("utf-8"));
		// 服务器不可达（本机无人监听的端口）
		SysSettingHelper.saveWCMAddress(app, "http://127.0.0.1:1/pub/mo");
		// Clearing after the address change makes loadConfigInfo try a fresh download, which fails
		// and leaves the local file to be read.
		ServerConfigInfoHelper.m_oConfigInfo.clear();
		ServerConfigInfoHelper.loadConfigInfo(app);
		assertEquals("qq", ServerConfigInfoHelper.getConfigInfo(app, "wbtype"));
		assertNull(ServerConfigInfoHelper.getConfigInfo(app, "appname"));
	}
}
