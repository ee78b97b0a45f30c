/*
 * A LinearLayoutManager whose smooth scrolls move at a slow rate that can be changed.
 * smoothScrollToPosition builds a LinearSmoothScroller that takes its time per pixel from the
 * speed field, so a larger speed means slower scrolling.
 */
package com.seltavik.jkehrvip.modules.butler.autoscroll.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class ScollLinearLayoutManager extends LinearLayoutManager {
    /**
     * Milliseconds per pixel before the density division. At density 2 this gives 25 / 2 = 12.5 ms
     * per pixel, or about 80 pixels per second.
     */
    private float speed = 25f;
    private Context context;

    public ScollLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }


    public void setSpeedSlow(float px) {
        //自己在这里用px,dp,sp或者1/多少，来控制

        speed = context.getResources().getDisplayMetrics().density * 0.3f + px;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            //返回：滑过1px时经历的时间(ms)。
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return speed / displayMetrics.density;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Direction comes from LinearLayoutManager, so the scroller knows which way the
                // target position lies.
                return ScollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
