/*
 * Brings the same swipe-back delegation to a PreferenceActivity. A SwipeBackHelper made in
 * onCreate receives the create and post-create callbacks, answers view lookups the window misses,
 * and supplies the layout used to toggle the gesture and to finish. onCreate has to have run
 * before the SwipeBackable methods, which dereference the helper.
 */
package com.seltavik.jkehrvip.modules.im.view.swipeback.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.seltavik.jkehrvip.modules.im.view.swipeback.SwipeBackLayout;

public class SwipeBackPreferenceActivity extends PreferenceActivity implements
        SwipeBackable {
    private SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // The helper may still be null if a lookup happens before onCreate has assigned it.
        if (v == null && swipeBackHelper != null) {
            return swipeBackHelper.findViewById(id);
        }
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        // Unlike the plain activity variant, nothing is made translucent before the finishing
        // scroll.
        getSwipeBackLayout().scrollToFinishActivity();
    }

}
