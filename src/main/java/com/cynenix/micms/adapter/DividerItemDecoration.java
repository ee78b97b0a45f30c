/*
 * Draws a divider between items of a RecyclerView laid out by a linear layout manager, using
 * either the theme's list divider or a given drawable resource. getItemOffsets reserves space
 * after every item: the divider's intrinsic height below it in vertical mode, or its intrinsic
 * width to its right otherwise. onDraw then paints the divider into that gap for each attached
 * child. The orientation set at construction decides both steps, so the reserved space and the
 * painted bar always agree.
 */
package com.cynenix.micms.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single-entry attribute array, so the theme's listDivider value is read at index 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private int orientation;

    /**
     * Default divider will be used
     */
    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        // The TypedArray is recycled as soon as the drawable has been taken out of it.
        styledAttributes.recycle();
        setOrientation(orientation);
    }

    /**
     * Custom divider will be used
     */
    public DividerItemDecoration(Context context, int orientation, int resId) {
        this(context, orientation);
        // The delegated constructor first loads the theme divider and validates the orientation,
        // and this drawable then replaces the theme divider.
        divider = context.getDrawable(resId);
    }

    /**
     * Used for horizontal lists: for each child, a bar spanning the parent's padded height is
     * drawn just past the child's right margin, as wide as the divider.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Used for vertical lists: for each child, a bar spanning the padded width is drawn just below
     * the child's bottom margin. For a child with bottom 120, bottomMargin 4 and a 2 px divider,
     * the bounds run from top 124 to bottom 126.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView recyclerView = new RecyclerView(parent.getContext());

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Older overload that RecyclerView's default four-argument getItemOffsets calls. Every item,
     * the last one included, gets the gap, and only on its bottom or right edge.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    /**
     * Older overload reached through the default three-argument onDraw, so the dividers are
     * painted beneath the item views.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Only LinearLayoutManager.HORIZONTAL or VERTICAL are accepted; any other value throws before
     * the field changes.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
