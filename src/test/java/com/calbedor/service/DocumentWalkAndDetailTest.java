/*
 * A new DocumentService is built after the channel tree is loaded before each test. The walk tests
 * rely on page 0 of channel 101 ending at 1020 and page 1 starting at 1021, so getNextDoc and
 * getPreDoc must cross pages. getDetailDocument takes the channel, the document id, the URL and a
 * last flag, which the offline test sets to true. It is checked for title, params, PC URL,
 * appendices and a page in wpage, and for reading only what is on disk.
 */
package com.calbedor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calbedor.jiangmen.AppTestCase;
import com.calbedor.jiangmen.manage.SysSettingHelper;
import com.calbedor.persistent.Appendix;
import com.calbedor.persistent.DetailDocument;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * 上一篇、下一篇在分页间的查找，与文档详细内容的解析（属性、附件、网页正文、脱机）。
 */
public class DocumentWalkAndDetailTest extends AppTestCase {
	private DocumentService m_oService;

	@Before
	public void loadChannels() throws Exception {
		new ChannelService(app).loadChannelInfo();
		m_oService = new DocumentService(app);
	}

	@Test
	public void previousAndNextWalkWithinAndAcrossPages() throws Exception {
		assertEquals(1002, m_oService.getNextDoc(1001, 101).getId());
		// Both of these steps stay within page 0.
		assertEquals(1019, m_oService.getPreDoc(1020, 101).getId());
		// 第0页最后一篇的下一篇是第1页第一篇，反之亦然
		assertEquals(1021, m_oService.getNextDoc(1020, 101).getId());
		assertEquals(1020, m_oService.getPreDoc(1021, 101).getId());
		assertEquals(1022, m_oService.getNextDoc(1021, 101).getId());
		// 第一篇没有上一篇
		assertNull(m_oService.getPreDoc(1001, 101));
	}

	@Test
	public void detailDocumentParsesPropertiesAppendicesAndWebPage() throws Exception {
		String sUrl = server.getBaseUrl() + "/101/1004.xml";
		DetailDocument doc = m_oService.getDetailDocument(101, 1004, sUrl, false);
		assertEquals("关于开展年度安全生产检查的通知", doc.getTitle());
		assertEquals("2024-05-20 15:00", doc.getParams().get("crtime"));
		// The PC URL is the same XML URL that was passed in.
		assertEquals(sUrl, doc.getPCUrl());
		// 1004 carries no web page, so wpage is absent from its params.
		assertNull(doc.getParams().get("wpage"));
		List appendixes = doc.getAppendix();
		assertEquals(1, appendixes.size());
		Appendix pdf = (Appendix) appendixes.get(0);
		// The appendix link points to 1004.pdf in the document's own /101/ folder on the server.
		assertEquals(server.getBaseUrl() + "/101/1004.pdf", pdf.getURL());
		assertEquals("检查表.pdf", pdf.getDesc());
		// Type 10 is the type TextViewUtil turns into a link.
		assertEquals("10", pdf.getType());

		DetailDocument page = m_oService.getDetailDocument(101, 1005, server.getBaseUrl() + "/101/1005.xml", false);
		String sPage = (String) page.getParams().get("wpage");
		// The page text is kept as sent, with the {#rootpath} marker still in it.
		assertTrue(sPage, sPage.startsWith("<html>") && sPage.contains("{#rootpath}/default.css"));
		assertEquals(1, page.getAppendix().size());
	}

	@Test
	public void offlineReadsOnlyWhatIsOnDisk() throws Exception {
		String sUrl = server.getBaseUrl() + "/101/1002.xml";
		SysSettingHelper.saveOffline(app, "1");
		// Offline with nothing saved yet gives null instead of a download.
		assertNull(m_oService.getDetailDocument(101, 1002, sUrl, true));
		SysSettingHelper.saveOffline(app, "0");
		// An online read of 1002 saves it, after which the offline read finds it with its 4
		// appendices.
		m_oService.getDetailDocument(101, 1002, sUrl, false);
		SysSettingHelper.saveOffline(app, "1");
		assertEquals(4, m_oService.getDetailDocument(101, 1002, sUrl, true).getAppendix().size());
	}
}
