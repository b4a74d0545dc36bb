/*
 * Checks UpdateTimeManage. isNeedUpdate returns false only for equal local and server times, and
 * true when either one is empty. getDocumentServerUploadTime reads a document's time from a file
 * in the same server folder, named by the first four characters of the document's name plus
 * _lmt.txt, and gives an empty string when that file is absent.
 */
package com.calbedor.jiangmen.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbedor.jiangmen.AppTestCase;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class UpdateTimeManageTest extends AppTestCase {

	@Test
	public void onlyTheSameTimeOnBothSidesSkipsTheUpdate() {
		assertFalse(UpdateTimeManage.isNeedUpdate("2024-05-20 09:00:00", "2024-05-20 09:00:00"));
		assertTrue(UpdateTimeManage.isNeedUpdate("2024-05-20 09:00:00", "2024-05-21 09:00:00"));
		// 本地没有时间，或服务器的时间没取到，都要更新
		assertTrue(UpdateTimeManage.isNeedUpdate("", "2024-05-20 09:00:00"));
		assertTrue(UpdateTimeManage.isNeedUpdate("2024-05-20 09:00:00", ""));
	}

	@Test
	public void aDocumentsTimeIsReadFromItsLmtFileBesideIt() throws Exception {
		for (String sName : new String[] { "1001.xml", "1006.html" }) {
			// The expected text comes from the files under stubs/wcm/site/101: 1001.xml pairs with
			// 1001_lmt.txt and 1006.html with 1006_lmt.txt, so .html documents follow the same
			// rule.
			String sExpected = new String(Files.readAllBytes(Paths.get("stubs/wcm/site/101/"
					+ sName.substring(0, 4) + "_lmt.txt")), "utf-8");
			assertEquals(sExpected, UpdateTimeManage.getDocumentServerUploadTime(server.getBaseUrl() + "/101/" + sName));
		}
		// 9999.xml has no time file; an empty string is expected, not an exception.
		assertEquals("", UpdateTimeManage.getDocumentServerUploadTime(server.getBaseUrl() + "/101/9999.xml"));
	}
}
