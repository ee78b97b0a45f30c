/*
 * Gives a plain Activity swipe-to-go-back behaviour by handing its lifecycle and view lookups to a
 * SwipeBackHelper created in onCreate. onCreate must run before getSwipeBackLayout,
 * setSwipeBackEnable or scrollToFinishActivity, because each of them goes through the helper.
 */
package com.seltavik.jkehrvip.modules.im.view.swipeback.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.seltavik.jkehrvip.modules.im.view.swipeback.SwipeBackLayout;
import com.seltavik.jkehrvip.modules.im.view.swipeback.SwipeBackUtils;

public class SwipeBackActivity extends Activity implements SwipeBackable {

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
        // The null check covers lookups made before onCreate has built the helper. Only ids that
        // the window itself cannot find are passed on to the helper.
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
        // The translucency change is requested before the finishing scroll starts.
        SwipeBackUtils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

}
