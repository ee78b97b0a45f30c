package com.seltavik.jkehrvip.modules.im.view.swipeback;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Lets the screen below show through while a screen is swiped away.
 */
public class SwipeBackUtils {

    /**
     * Makes the activity's window translucent. Before Android 11 the platform has no public call
     * for it, so its hidden convertToTranslucent is used; where that is missing nothing changes.
     */
    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
            return;
        }
        for (Method method : Activity.class.getDeclaredMethods()) {
            if (method.getName().equals("convertToTranslucent")) {
                try {
                    method.setAccessible(true);
                    method.invoke(activity, new Object[method.getParameterTypes().length]);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    return;
                }
                return;
            }
        }
    }
}
