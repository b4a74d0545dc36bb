/*
 * String helpers used by the HTTP and view code: a blank check that treats null and
 * whitespace-only text alike, a null default, a suffix-ensuring append used to put "?" before
 * query strings, and a literal, non-regex substring replacement that scans a char array once.
 */
package com.calbedor.util;

/**
 * 字符串工具类
 * 
 */
public class StringHelper {
	/**
	 * 判断字符串是否为空或去除首尾空白后长度为0
	 * 
	 * @param _string
	 *            需要判断的字符串
	 * @return 如果字符串为null或去除首尾空白后长度为0返回true,否则返回false
	 */
	public static boolean isEmpty(String _string) {
		// Because of trim(), "  " counts as empty, not just null and "".
		if (_string == null || _string.trim().length() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 如果该值为NULL，则使用第二个参数的值代替
	 * @param _sValue
	 * @param _sReplaceIfNull
	 * @return
	 */
	public static String showNull(String _sValue, String _sReplaceIfNull) {
		return (_sValue != null) ? _sValue : _sReplaceIfNull;
	}
	
	/**
	 * 判断字符串(_string)是否以_suffix字符串结尾,如果不是以_suffix结尾则在字符串_string后面添加_suffix字符串
	 * 
	 * @param _string
	 *            需要判断的字符串
	 * @param _suffix
	 *            需要添加的字符串
	 * @return 如果_string以_suffix结尾则返回_string,否则返回在_string后面添加了_suffix的字符串
	 */
	public static String setStrEndWith(String _string, String _suffix) {
		// A null or blank string comes back unchanged, without the suffix.
		if (!isEmpty(_string)) {
			if (!(_string.endsWith(String.valueOf(_suffix)))) {
				_string += _suffix;
			}
		}
		return _string;
	}

	/**
	 * 字符串替换函数
	 * 
	 * @param _strSrc
	 *            字符串
	 * @param _strOld
	 *            旧字符串
	 * @param _strNew
	 *            替换成新字符串
	 * @return 通过替换后得到的字符串
	 */
	public static String replaceStr(final String _strSrc, final String _strOld,
			final String _strNew) {
		// Null arguments, an empty pattern or a pattern longer than the source return the source
		// unchanged; an empty source gives "".
		if ((null == _strSrc) || (null == _strNew) || (null == _strOld))
			return _strSrc;
		final char[] srcBuff = _strSrc.toCharArray();
		final int nSrcLen = srcBuff.length;
		if (0 == nSrcLen)
			return "";

		final char[] oldStrBuff = _strOld.toCharArray();
		final int nOldStrLen = oldStrBuff.length;
		if ((0 == nOldStrLen) || (nOldStrLen > nSrcLen))
			return _strSrc;
		final StringBuffer retBuff = new StringBuffer((_strNew.length()
				/ nOldStrLen + 1)
				* nSrcLen); // 最大可能
		for (int i = 0; i < nSrcLen;) {
			boolean bIsFound = false;
			// Matches are found left to right without overlap, since after a hit i jumps past the
			// whole pattern: "aaa" with "aa" replaced by "b" gives "ba".
			if (srcBuff[i] == oldStrBuff[0]) {
				int j = 1;
				for (; (j < nOldStrLen) && ((i + j) < nSrcLen); j++) {
					if (srcBuff[i + j] != oldStrBuff[j])
						break;
				}
				if (j == nOldStrLen) {
					bIsFound = true;
				} else {
					bIsFound = false;
				}
			}
			if (bIsFound) {
				retBuff.append(_strNew);
				i += nOldStrLen;
			} else {
				// 提前检测，直接添加末尾字符串
				int nSkipTo;
				// When fewer than nOldStrLen chars remain after i, no further match can fit, so
				// the rest of the source is copied in one go; otherwise only the char at i is
				// copied.
				if ((i + nOldStrLen) >= nSrcLen) {
					nSkipTo = nSrcLen - 1;
				} else
					nSkipTo = i;
				for (; i <= nSkipTo; i++)
					retBuff.append(srcBuff[i]);
			}
		}
		return retBuff.toString();
	}

}
