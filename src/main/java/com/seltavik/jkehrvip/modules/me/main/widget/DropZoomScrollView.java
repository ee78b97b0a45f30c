/*
 * A scroll view that stretches a header view while the user drags down from the very top, then
 * animates it back to its original size on release. At inflation it takes the first child of its
 * first child as the view to stretch, and it registers itself as its own touch listener. The
 * listener caches that view's original measured size on the first touch. Each downward move then
 * widens the view, and setZoom scales its height in proportion. replyImage shrinks it back in
 * steps through the same setZoom.
 */
package com.seltavik.jkehrvip.modules.me.main.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class DropZoomScrollView extends ScrollView implements View.OnTouchListener {

    private View contentView;// 定义内容布局
    private int contentWidth, contentHeight;
    private float touchStartY = 0;
    private Boolean isDragging = false;

    public DropZoomScrollView(Context context) {
        super(context);
    }

    public DropZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropZoomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The touch listener is registered only when the nested content view exists, so without a
     * grandchild no zoom handling runs at all.
     */
    private void initView() {
        setOverScrollMode(OVER_SCROLL_NEVER); //去掉滚到末端的阴影
        if (getChildAt(0) != null) {
            ViewGroup ll = (ViewGroup)getChildAt(0);
            if (ll.getChildAt(0) != null) {
                contentView = ll.getChildAt(0);
                setOnTouchListener(this);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // The original size is captured lazily on the first touch, because measured sizes are
        // still zero at inflation time. Until then, setZoom does nothing.
        if (contentWidth <= 0 || contentHeight <= 0) {
            contentWidth = contentView.getMeasuredWidth();
            contentHeight = contentView.getMeasuredHeight();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag can start only when the view is scrolled to the top. Before the drag
                // starts, each move resets touchStartY, so that first move computes zoom 0, marks
                // dragging and applies setZoom(1).
                if (!isDragging) {
                    if (getScrollY() != 0) {
                        break;
                    }
                    touchStartY = ev.getY();
                }
                // The stretch is 60% of the finger's travel: a start at y=100 and a move to y=200
                // give zoom 60, so setZoom(61). Returning true consumes the move, so the
                // ScrollView does not scroll while stretching.
                int zoom = (int) (0.6 * (ev.getY() - touchStartY));
                if (zoom < 0) {// 向上滑动时默认执行ScrollView的滑动处理
                    break;
                }
                isDragging = true;
                setZoom(zoom + 1);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                replyImage();
            default:
                break;
        }
        return false;
    }

    /**
     * 回弹动画
     */
    public void replyImage() {
        // The animation takes 0.7 ms per extra pixel of width, so 100 px of stretch springs back
        // in 70 ms. The stretch is animated linearly from diff down to 0.
        final float diff = contentView.getMeasuredWidth() - contentWidth;// 图片当前拉伸大小

        // 属性动画，实现图片缩放回调
        ValueAnimator anim = ObjectAnimator.ofFloat(0.0F, 1.0F).setDuration((long) (diff * 0.7));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                setZoom(diff - diff * cVal);
            }
        });
        anim.start();
    }

    public void setZoom(float s) {
        if (contentHeight <= 0 || contentWidth <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.width = (int) (contentWidth + s);
        // The height keeps the original aspect ratio: with an original size of 400x200 and s=100,
        // the new size is 500x250.
        lp.height = (int) (contentHeight * ((contentWidth + s) / contentWidth));
        contentView.setLayoutParams(lp);
    }
}
