/*
 * Converts dp to pixels with the display density and measures the height a view wants.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.view.View;

/**
 * dp 与像素换算
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** dp 转像素（四舍五入） */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5 +
        // 0.5 = 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 不限尺寸测量后的高度 */
    public static int measureHeight(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }
}
