/*
 * Writes quote text in GBK into temporary files and checks Stock.initStock. It takes the file
 * path, splits the text inside the quotes at commas, fills the object from Stock.getInstance() by
 * field position and returns true. An empty quote, a quote of only three fields or a missing file
 * gives false.
 */
package com.calbedor.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StockTest {
	@Rule
	public TemporaryFolder m_oFolder = new TemporaryFolder();

	private String write(String _text) throws Exception {
		File file = m_oFolder.newFile();
		// 行情接口回答 GBK 编码的文本
		Files.write(file.toPath(), _text.getBytes("GBK"));
		return file.getPath();
	}

	@Test
	public void aQuoteFillsTheStockByFieldPosition() throws Exception {
		// Fields 0 to 9 are name, today's open, yesterday's close, current, high, low, two fields
		// this test leaves unchecked, volume and turnover.
		StringBuilder quote = new StringBuilder("var hq_str_sz000001=\"平安银行,10.01,9.90,10.20,10.35,9.85,10.19,10.20,1234500,12600000.50");
		// Adds fields 10 to 29, each holding its own index, so the date falls at field 30, the
		// time at 31 and 00 at 32.
		for (int i = 10; i < 30; i++) {
			quote.append(",").append(i);
		}
		quote.append(",2024-05-20,15:00:03,00\";\n");
		Stock stock = Stock.getInstance();
		assertTrue(stock.initStock(write(quote.toString())));
		assertEquals("平安银行", stock.getName());
		assertEquals("10.01", stock.getToday_open());
		assertEquals("9.90", stock.getYesterday_close());
		assertEquals("10.20", stock.getCurrent());
		assertEquals("10.35", stock.getToday_max());
		assertEquals("9.85", stock.getToday_min());
		assertEquals("1234500", stock.getTrade_sum());
		assertEquals("12600000.50", stock.getTrade_money());
		assertEquals("2024-05-20", stock.getDate());
		assertEquals("15:00:03", stock.getTime());
	}

	@Test
	public void noQuoteGivesFalse() throws Exception {
		Stock stock = Stock.getInstance();
		assertFalse(stock.initStock(write("var hq_str_sz000001=\"\";\n")));
		assertFalse(stock.initStock(write("var hq_str_sz000001=\"平安银行,10.01,9.90\";\n")));
		// none.txt is never created in the folder.
		assertFalse(stock.initStock(m_oFolder.getRoot() + "/none.txt"));
	}
}
