/*
 * Singleton holding one stock quote. initStock reads the file as GBK text, takes the part between
 * the first and last double quote, splits it on commas and copies selected fields; the getters
 * return the last values loaded successfully. Every failed parse returns false before any field is
 * assigned, so the previous values stay in place.
 */
package com.calbedor.persistent;

import com.calbedor.util.FileHelper;

/**
 * 股票行情，解析行情接口返回的文本：
 * var hq_str_<代码>="名称,今日开盘价,昨日收盘价,当前价格,今日最高价,今日最低价,...,成交量,成交金额,...,日期,时间,...";
 */
public class Stock {
	private static Stock m_oInstance = null;

	private String m_sName = "";
	private String m_sToday_open = "";
	private String m_sYesterday_close = "";
	private String m_sCurrent = "";
	private String m_sToday_max = "";
	private String m_sToday_min = "";
	//成交量（股）
	private String m_sTrade_sum = "";
	//成交金额（元）
	private String m_sTrade_money = "";
	private String m_sDate = "";
	private String m_sTime = "";

	private Stock() {
	}

	public static synchronized Stock getInstance() {
		if (m_oInstance == null) {
			m_oInstance = new Stock();
		}
		return m_oInstance;
	}

	/**
	 * 从下载的行情文件中读取股票信息
	 * @param _filePath 行情文件路径
	 * @return 文件中没有行情数据时返回false
	 */
	public synchronized boolean initStock(String _filePath) {
		String sContent;
		try {
			//行情接口返回GBK编码的文本
			sContent = FileHelper.readFile(_filePath, "GBK");
		} catch (Exception e) {
			// An unreadable file ends here, before any field changes.
			return false;
		}
		int nStart = sContent.indexOf('"');
		int nEnd = sContent.lastIndexOf('"');
		// A pair of quotes is required: with a single quote, nEnd equals nStart and the method
		// returns false.
		if (nStart < 0 || nEnd <= nStart) {
			return false;
		}
		// For var hq_str_x="N,1,2,...", this yields the text N,1,2,... with the quotes removed.
		String[] fields = sContent.substring(nStart + 1, nEnd).split(",");
		// At least 32 fields are needed because date and time sit at indexes 30 and 31.
		// String.split drops trailing empty strings, so trailing empty fields are not counted.
		if (fields.length < 32) {
			return false;
		}
		m_sName = fields[0];
		m_sToday_open = fields[1];
		m_sYesterday_close = fields[2];
		m_sCurrent = fields[3];
		m_sToday_max = fields[4];
		m_sToday_min = fields[5];
		// Indexes 6 and 7 are skipped; volume and amount are taken from 8 and 9.
		m_sTrade_sum = fields[8];
		m_sTrade_money = fields[9];
		m_sDate = fields[30];
		m_sTime = fields[31];
		return true;
	}

	public String getName() {
		return m_sName;
	}

	public String getToday_open() {
		return m_sToday_open;
	}

	public String getYesterday_close() {
		return m_sYesterday_close;
	}

	public String getCurrent() {
		return m_sCurrent;
	}

	public String getToday_max() {
		return m_sToday_max;
	}

	public String getToday_min() {
		return m_sToday_min;
	}

	public String getTrade_sum() {
		return m_sTrade_sum;
	}

	public String getTrade_money() {
		return m_sTrade_money;
	}

	public String getDate() {
		return m_sDate;
	}

	public String getTime() {
		return m_sTime;
	}
}
