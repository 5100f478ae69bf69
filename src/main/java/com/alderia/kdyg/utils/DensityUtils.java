/*
 * Converts dp to pixels, rounding to the nearest whole pixel: 3 dp at density 1.5 is 4.5, plus 0.5
 * gives 5 px.
 */
package com.alderia.kdyg.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DensityUtils {

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
