/*
 * Stand-in for PullToZoomScrollViewEx (com.ecloud.pulltozoomview); pulltozoomview 1.3.0 is not
 * served by the registries reached here. A scroll view with a header (a zoom view behind a header
 * view) above the content. Pulling down while at the top stretches the header, so the zoom view
 * grows; letting go springs it back.
 */
package com.ecloud.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PullToZoomScrollViewEx extends ScrollView {
    private final LinearLayout root;
    private final FrameLayout headerContainer;
    private final int touchSlop;
    private View zoomView;
    private View headerView;
    private View contentView;
    private int headerHeight;
    private float downY;
    private float lastY;
    private boolean zooming;

    /**
     * Unlike the library, this stub reads no layout attributes from attrs, so the zoom, header and
     * content views come only from the setters. Scrolling up also moves the header normally here,
     * with no parallax effect.
     */
    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        root.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The view that grows when pulled, behind the header view. */
    public void setZoomView(View view) {
        if (zoomView != null) {
            headerContainer.removeView(zoomView);
        }
        zoomView = view;
        headerContainer.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The view over the zoom view (e.g. avatar and name). */
    public void setHeaderView(View view) {
        if (headerView != null) {
            headerContainer.removeView(headerView);
        }
        headerView = view;
        headerContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The content below the header. */
    public void setScrollContentView(View view) {
        if (contentView != null) {
            root.removeView(contentView);
        }
        contentView = view;
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The header's resting size; its height is what a pull stretches. */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
        headerHeight = params.height;
        headerContainer.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (headerHeight > 0 && getScrollY() == 0 && ev.getY() - downY > touchSlop) {
                    lastY = ev.getY();
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (headerHeight > 0 && getScrollY() == 0 && (dy > 0 || zooming)) {
                    int height = Math.max(headerHeight, headerContainer.getLayoutParams().height + (int) (dy / 2));
                    setHeaderHeight(height);
                    zooming = height > headerHeight;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (zooming) {
                    zooming = false;
                    springBack();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
    }

    private void springBack() {
        ValueAnimator animator = ValueAnimator.ofInt(headerContainer.getLayoutParams().height, headerHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
