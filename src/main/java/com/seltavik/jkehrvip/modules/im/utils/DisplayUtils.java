package com.seltavik.jkehrvip.modules.im.utils;

import com.seltavik.jkehrvip.SeltaVikVipApplication;

/**
 * dp to pixels on the app's screen.
 */
public class DisplayUtils {

    public static int dip2px(float dp) {
        float density = SeltaVikVipApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
