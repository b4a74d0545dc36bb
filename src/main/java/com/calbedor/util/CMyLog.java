/*
 * Wrappers over android.util.Log that write only while AppConstants.ISDEBUG is true; otherwise the
 * call does nothing, although the caller still builds the message string.
 */
package com.calbedor.util;

import android.util.Log;

/**
 * 日志工具类，只在调试模式（AppConstants.ISDEBUG）下输出
 */
public class CMyLog {
	public static void i(String _tag, String _msg) {
		if (AppConstants.ISDEBUG) {
			Log.i(_tag, _msg);
		}
	}

	public static void e(String _tag, String _msg) {
		if (AppConstants.ISDEBUG) {
			Log.e(_tag, _msg);
		}
	}

	public static void w(String _tag, String _msg) {
		if (AppConstants.ISDEBUG) {
			Log.w(_tag, _msg);
		}
	}

	public static void d(String _tag, String _msg) {
		if (AppConstants.ISDEBUG) {
			Log.d(_tag, _msg);
		}
	}
}
