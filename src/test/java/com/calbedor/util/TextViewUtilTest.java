/*
 * Builds Appendix objects through param maps with url, desc and type keys, passes three of them to
 * TextViewUtil.getSpannaleStringBuilder, and checks both the text and where each URLSpan starts
 * and ends.
 */
package com.calbedor.util;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;

import com.calbedor.persistent.Appendix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 附件链接：只列类型为10的附件，一行一个，每个链接只盖住它自己的说明 */
@RunWith(RobolectricTestRunner.class)
public class TextViewUtilTest {
	private static Appendix appendix(String _url, String _desc, String _type) {
		Map params = new HashMap();
		params.put("url", _url);
		params.put("desc", _desc);
		params.put("type", _type);
		Appendix apd = new Appendix();
		apd.setParams(params);
		return apd;
	}

	@Test
	public void eachAttachmentLinkCoversOnlyItsOwnLine() {
		List appendixes = new ArrayList();
		appendixes.add(appendix("http://127.0.0.1/a.pdf", "表一.pdf", "10"));
		// Type 20 is left out of both the text and the links.
		appendixes.add(appendix("http://127.0.0.1/p.png", "图.png", "20"));
		appendixes.add(appendix("http://127.0.0.1/b.doc", "说明二.doc", "10"));
		SpannableStringBuilder ssb = TextViewUtil.getSpannaleStringBuilder(appendixes);
		// The descriptions are joined by a newline, with none after the last.
		assertEquals("表一.pdf\n说明二.doc", ssb.toString());
		URLSpan[] links = ssb.getSpans(0, ssb.length(), URLSpan.class);
		assertEquals(2, links.length);
		for (URLSpan link : links) {
			// Each span's text must be exactly its own description, e.g. the a.pdf link covers
			// 表一.pdf only; a span reaching over the newline or into the next line fails here.
			String sLinked = ssb.subSequence(ssb.getSpanStart(link), ssb.getSpanEnd(link)).toString();
			assertEquals(link.getURL().endsWith("a.pdf") ? "表一.pdf" : "说明二.doc", sLinked);
		}
	}
}
