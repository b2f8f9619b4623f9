/*
 * Converts dip to pixels with rounding: 3 dip at density 1.5 gives 4.5 + 0.5, which is 5.
 */
package com.brameria.unionpay.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {

	/**
	 * dip 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
