/*
 * Converts dp values to pixels using the current display density.
 */
package com.garnonia.mo.client.util;

import android.content.Context;

/**
 * dp与px的转换
 */
public class DensityUtil {

    /**
     * 根据屏幕密度把dp转成px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 10dp at density 1.5 gives 15.
        return (int) (dpValue * scale + 0.5f);
    }
}
