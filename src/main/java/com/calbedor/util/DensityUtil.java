/*
 * Converts dip values into whole pixels using the screen density.
 */
package com.calbedor.util;

import android.content.Context;

/**
 * 屏幕密度换算工具类
 */
public class DensityUtil {
	/**
	 * dip转为像素
	 */
	public static int dip2px(Context _context, float _dipValue) {
		float fScale = _context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (_dipValue * fScale + 0.5f);
	}
}
