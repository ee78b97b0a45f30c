package com.seltavik.jkehrvip.modules.headlines.list.view.flip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one page of its adapter at a time. A vertical swipe of more than a sixth of its height
 * flips to the next page (upwards) or the previous one (downwards); a shorter one lets the page
 * settle back. The page's own views keep their taps, as the swipe is taken over only once the
 * finger has moved further up or down than sideways.
 */
public class FlipViewController extends FrameLayout {
    private static final long FLIP_DURATION = 300;

    private Adapter adapter;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage(selected);
        }

        @Override
        public void onInvalidated() {
            showPage(selected);
        }
    };
    private View pageView;
    private int selected;
    private boolean flipping;
    private OnViewFlipListener flipListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public FlipViewController(Context context) {
        this(context, null);
    }

    public FlipViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        showPage(0);
    }

    /**
     * Redraws the page at the position when it is the one shown, as after its picture arrived.
     */
    public void refreshPage(int position) {
        if (pageView != null && position == selected) {
            pageView.requestLayout();
            pageView.invalidate();
        }
    }

    public void setOnViewFlipListener(OnViewFlipListener flipListener) {
        this.flipListener = flipListener;
    }

    /**
     * Builds the page at the position again from the adapter, kept within its pages.
     */
    private void showPage(int position) {
        flipping = false;
        removeAllViews();
        pageView = null;
        int count = adapter == null ? 0 : adapter.getCount();
        selected = Math.max(0, Math.min(position, count - 1));
        if (count > 0) {
            pageView = adapter.getView(selected, null, this);
            addView(pageView);
        }
    }

    /**
     * @param direction 1 for the next page, -1 for the previous one
     */
    private void flip(int direction) {
        int target = selected + direction;
        if (flipping || pageView == null || target < 0 || target >= adapter.getCount()) {
            settle();
            return;
        }
        flipping = true;
        final View outgoing = pageView;
        final View incoming = adapter.getView(target, null, this);
        pageView = incoming;
        selected = target;
        addView(incoming);
        int height = getHeight();
        incoming.setTranslationY(direction * height);
        outgoing.animate().translationY(-direction * height).setDuration(FLIP_DURATION).setListener(null).start();
        incoming.animate().translationY(0).setDuration(FLIP_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                incoming.animate().setListener(null);
                // A page built again while flipping has taken the place of both.
                if (!flipping || incoming != pageView) {
                    return;
                }
                flipping = false;
                removeView(outgoing);
                if (flipListener != null) {
                    flipListener.onViewFlipped(incoming, selected);
                }
            }
        }).start();
    }

    private void settle() {
        if (pageView != null && !flipping) {
            pageView.animate().translationY(0).setDuration(FLIP_DURATION).setListener(null).start();
        }
    }

    private boolean startsDrag(MotionEvent event) {
        float dy = Math.abs(event.getY() - downY);
        return dy > touchSlop && dy > Math.abs(event.getX() - downX);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(event)) {
                    dragging = true;
                }
                break;
            default:
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(event)) {
                    dragging = true;
                }
                if (dragging && pageView != null && !flipping) {
                    pageView.setTranslationY(event.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    float dy = event.getY() - downY;
                    if (dy < -getHeight() / 6f) {
                        flip(1);
                    } else if (dy > getHeight() / 6f) {
                        flip(-1);
                    } else {
                        settle();
                    }
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnViewFlipListener {
        /**
         * @param view     the page now shown
         * @param position its position in the adapter
         */
        void onViewFlipped(View view, int position);
    }
}
