/*
 * Calls the static CMyTextView.filterString with a text and a width under Robolectric, and checks
 * trimming, the unlimited width 0, null input and where the cut falls for Chinese and Latin text.
 */
package com.calbedor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 标题截断：按字节宽度计，汉字算两个，英文字符多时放宽的长度减少。
 */
@RunWith(RobolectricTestRunner.class)
public class CMyTextViewTest {
	@Test
	public void filterStringCutsToTheWidth() {
		// 未超长或不限长：原样（去掉首尾空白）
		assertEquals("一二三", CMyTextView.filterString(" 一二三 ", 5));
		assertEquals("一二三四五六", CMyTextView.filterString("一二三四五六", 0));
		assertNull(CMyTextView.filterString(null, 4));
		// 汉字占两个宽度
		assertEquals("一二三四", CMyTextView.filterString("一二三四五六", 4));
		// 最后一个汉字超出宽度时去掉
		assertEquals("a一", CMyTextView.filterString("a一二", 2));
		// 每超过10个英文字符，可用宽度减5
		assertEquals("abcdefghijklmno", CMyTextView.filterString("abcdefghijklmnopqrstuvwxyz", 10));
	}
}
