/*
 * Each method reads the density or pixel sizes from the context's display metrics on every call.
 */
package com.seltavik.jkehrvip.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp to pixel conversion.
 */
public class ScreenUtils {

    public static int dptoPx(int dp, Context context) {
        // The result is rounded to the nearest pixel: 10 dp at density 2.75 gives 27.5, which
        // becomes 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
