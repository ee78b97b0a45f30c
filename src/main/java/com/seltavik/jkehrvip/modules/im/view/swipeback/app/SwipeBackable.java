/*
 * Shared contract for screens that expose their swipe-back layout, can toggle the gesture and can
 * finish by scrolling away.
 */
package com.seltavik.jkehrvip.modules.im.view.swipeback.app;

import com.seltavik.jkehrvip.modules.im.view.swipeback.SwipeBackLayout;

public interface SwipeBackable {
    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    void scrollToFinishActivity();
}
