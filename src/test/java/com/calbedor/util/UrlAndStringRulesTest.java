/*
 * Checks three rules: Tool.getSpecialImageUrl puts a size suffix before a file name's extension,
 * Tool.getOrginalURrl takes it back out, and StringHelper.setStrEndWith adds an ending only when
 * it is missing.
 */
package com.calbedor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 尺寸图片地址的生成与还原，路径结尾的补齐 */
public class UrlAndStringRulesTest {
	@Test
	public void sizeVariantUrlAndItsOriginal() {
		String sUrl = "http://127.0.0.1/pub/mo/images/blue.png";
		// blue.png with _300 gives blue_300.png, and removing the suffix gives the first URL back.
		String sSized = Tool.getSpecialImageUrl(sUrl, "_300");
		assertEquals("http://127.0.0.1/pub/mo/images/blue_300.png", sSized);
		assertEquals(sUrl, Tool.getOrginalURrl(sSized));
		// 文件名没有扩展名时不变；点在目录名中也不算
		assertEquals("http://127.0.0.1/a.b/pic", Tool.getSpecialImageUrl("http://127.0.0.1/a.b/pic", "_300"));
		// 不是尺寸图片地址时原样返回
		assertEquals("http://127.0.0.1/a_b.png", Tool.getOrginalURrl("http://127.0.0.1/a_b.png"));
		// A _300 in a folder name is not a size suffix, so the URL is kept.
		assertEquals("http://127.0.0.1/a_300/b.png", Tool.getOrginalURrl("http://127.0.0.1/a_300/b.png"));
	}

	@Test
	public void setStrEndWithAppendsOnlyWhenMissing() {
		assertEquals("http://h/mo/", StringHelper.setStrEndWith("http://h/mo", "/"));
		assertEquals("http://h/mo/", StringHelper.setStrEndWith("http://h/mo/", "/"));
		assertEquals("http://h/s?", StringHelper.setStrEndWith("http://h/s", "?"));
		// An empty string stays empty rather than becoming "/".
		assertEquals("", StringHelper.setStrEndWith("", "/"));
	}
}
