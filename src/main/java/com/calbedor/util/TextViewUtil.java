/*
 * Builds clickable text for Android views by attaching URLSpan objects: one helper links a single
 * string to one URL, and the other joins the descriptions of a list of Appendix items into one
 * builder, each linked to its own URL. A blank text or URL, or a null or empty list, gives null.
 */
package com.calbedor.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.calbedor.persistent.Appendix;

import java.util.List;

/**
 * 界面相关工具类
 * 
 */
public class TextViewUtil {
	/**
	 * 将文字和url转换为在界面上用来展示的SpannableString
	 * 
	 * @param _value
	 *            SpannableString上显示的文字
	 * @param _url
	 *            SpannableString实际指向的url
	 * @param context
	 *            界面类
	 * @return
	 */
	public static SpannableString getSpannaleString(String _value, String _url,
			Context context) {
		SpannableString ss = null;
		// The span covers the whole text.
		if (!StringHelper.isEmpty(_value) && !StringHelper.isEmpty(_url)) {
			ss = new SpannableString(_value);
			ss.setSpan(new URLSpan(_url), 0, _value.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * 将对象附件列表转换为在界面上用来展示的SpannableStringBuilder
	 * 
	 * @param _appendixs
	 *            附件列表
	 * @return
	 */
	public static SpannableStringBuilder getSpannaleStringBuilder(
			List _appendixs) {
		SpannableStringBuilder ssb = null;
		String sUrl;
		String sType;
		String sDesc;
		int i;
		int start = -1;
		int end = -1;
		Appendix apd;
		if (_appendixs == null || _appendixs.size() == 0) {
			return ssb;
		}
		ssb = new SpannableStringBuilder();
		int length = _appendixs.size();
		for (i = 0; i < length; i++) {
			// Elements are cast to Appendix, so any other type in the list throws
			// ClassCastException.
			apd = (Appendix) _appendixs.get(i);
			sDesc = apd.getDesc();
			sUrl = apd.getURL();
			sType = apd.getType();
			if (StringHelper.isEmpty(sDesc) || StringHelper.isEmpty(sUrl)
					|| StringHelper.isEmpty(sType)) {
				continue;
			}
			// Only entries of type "10" are shown, and an entry missing its description, URL or
			// type is skipped before that test.
			if ("10".equals(sType)) // 只显示类型为10的附件
			{
				ssb.append(sDesc);
				int _len = sDesc.length();
				// end holds the index of the last char written, starting at -1. Descriptions "ab"
				// then "cde" give spans [0,2) and then, after the newline moves end to 2, [3,6).
				start = end + 1;
				end += _len;
				ssb.setSpan(new URLSpan(sUrl), start, end + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The newline depends on position in the list, not on whether later entries are
				// shown, so the text can end with "\n" when trailing entries are skipped.
				if (i < length - 1) {
					ssb.append("\n");
					end += 1;
				}
			}
		}
		return ssb;
	}
}
