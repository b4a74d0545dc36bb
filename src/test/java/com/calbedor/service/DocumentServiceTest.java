/*
 * Channel 101, under channel 1, is served 20 documents to a page: page 0 starts at 1001, page 1
 * holds 5 starting at 1021, and page 2 is empty. Pages are saved in root/1/101 as
 * 101.documents.xml for page 0 and 101.documents_1.xml for page 1, beside lmt.txt with the
 * channel's update time. The last argument of getDataList and queryDocuments picks mode 1 or 2.
 */
package com.calbedor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calbedor.jiangmen.AppTestCase;
import com.calbedor.listtype.NormalList;
import com.calbedor.persistent.Document;
import com.calbedor.util.FilePathHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** 文档列表的分页，以及缓存方式(1)与服务器方式(2) */
public class DocumentServiceTest extends AppTestCase {
	private static int firstId(List _docs) {
		return ((Document) _docs.get(0)).getId();
	}

	private static void write(File _file, String _text) throws Exception {
		Files.write(_file.toPath(), _text.getBytes("utf-8"));
	}

	@Test
	public void pagesOfTwentyUntilNoMore() throws Exception {
		new ChannelService(app).loadChannelInfo();
		NormalList handler = new NormalList();
		handler.setContext(app);
		List page0 = handler.getDataList(101, 0, 2);
		assertEquals(20, page0.size());
		assertEquals(1001, firstId(page0));
		List page1 = handler.getDataList(101, 1, 2);
		assertEquals(5, page1.size());
		assertEquals(1021, firstId(page1));
		// An empty page 2 is how the end of the list shows.
		assertTrue(handler.getDataList(101, 2, 2).isEmpty());
		File dir = new File(FilePathHelper.getRootFilePath(), "1/101");
		assertTrue(new File(dir, "101.documents.xml").exists());
		assertTrue(new File(dir, "101.documents_1.xml").exists());
		assertEquals("2024-05-20 09:00:00", new String(Files.readAllBytes(new File(dir, "lmt.txt").toPath()), "utf-8"));
	}

	@Test
	public void cacheModeKeepsListServerModeReloadsWhenChannelUpdated() throws Exception {
		new ChannelService(app).loadChannelInfo();
		DocumentService service = new DocumentService(app);
		List page0 = service.queryDocuments(101, 0, 2);
		File dir = new File(FilePathHelper.getRootFilePath(), "1/101");
		File page0File = new File(dir, "101.documents.xml");
		// Page 0's file now holds one document, id 7. Each later result therefore shows whether it
		// came from memory (20 documents from 1001), from this file (id 7) or from the server
		// again (20).
		write(page0File, "<ds><d id=\"7\" title=\"t\" url=\"u.xml\"/></ds>");
		// 方式1直接用内存中的列表
		assertSame(page0, service.queryDocuments(101, 0, 1));
		// 方式2：栏目更新时间未变，用本地文件
		assertEquals(7, firstId(service.queryDocuments(101, 0, 2)));
		assertEquals(5, service.queryDocuments(101, 1, 2).size());
		// 方式2：栏目有更新，重新下载第一页并清除其余分页
		write(new File(dir, "lmt.txt"), "2000-01-01 00:00:00");
		// 20 again, so page 0 came from the server and not from the one-document file.
		assertEquals(20, service.queryDocuments(101, 0, 2).size());
		assertFalse(new File(dir, "101.documents_1.xml").exists());
	}
}
