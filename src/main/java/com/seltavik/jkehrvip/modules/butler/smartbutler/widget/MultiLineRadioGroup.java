/*
 * Lays out CheckBox options in rows that wrap to the available width, with the same spacing
 * between options and between rows. append builds each option and adds it as a child while keeping
 * a parallel list, so positions follow the append order. onMeasure and onLayout share one wrap
 * rule, so the measured size fits what is laid out. Taps report through a single listener, while
 * setItemChecked changes the state silently because only click listeners are set.
 */
package com.seltavik.jkehrvip.modules.butler.smartbutler.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.im.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Options laid out in rows that wrap, each tapped on and off. Every tap reports the option's
 * position, in the order appended, and whether it is now checked; checking by code reports
 * nothing.
 */
public class MultiLineRadioGroup extends ViewGroup {
    private final List<CheckBox> items = new ArrayList<>();
    /**
     * A pixel value from 10 dp, used both between options in a row and between rows.
     */
    private final int spacing = DisplayUtils.dip2px(10);
    private OnItemCheckedListener listener;

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void append(String text) {
        append(text, false);
    }

    public void append(String text, boolean checked) {
        CheckBox item = new CheckBox(getContext());
        item.setButtonDrawable(null);
        item.setBackgroundResource(R.drawable.selector_butler_option);
        item.setTextColor(getResources().getColorStateList(R.color.selector_butler_option_text));
        item.setTextSize(16);
        item.setGravity(Gravity.CENTER);
        item.setPadding(DisplayUtils.dip2px(20), DisplayUtils.dip2px(8), DisplayUtils.dip2px(20), DisplayUtils.dip2px(8));
        item.setText(text);
        item.setChecked(checked);
        // Taken before the add, so the first option is position 0, the next 1, and so on.
        int position = items.size();
        // A CheckBox toggles itself before its click listener runs, so isChecked() already holds
        // the new state; nothing here unchecks the other options.
        item.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemChecked(this, position, item.isChecked());
            }
        });
        items.add(item);
        addView(item);
    }

    public void setItemChecked(int position, boolean checked) {
        items.get(position).setChecked(checked);
    }

    public void setOnCheckChangedListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no limit, so all options stay in one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // A row wraps only when it already holds an option, so an option wider than the row
            // gets a row of its own instead of leaving an empty one.
            if (bounded && x > 0 && x + childWidth > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += childWidth + spacing;
            // With maxWidth 300, spacing 10 and three options 120 wide: the first ends at x 130,
            // the second fits (130 + 120 = 250) and ends at 260, and the third would reach 380 so
            // it wraps. Width comes out as 250 and height as two rows plus 10.
            width = Math.max(width, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            // The same wrap test as onMeasure, shifted by the left padding, so options land in the
            // rows that were measured.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + child.getMeasuredHeight());
            x += childWidth + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    public interface OnItemCheckedListener {
        void onItemChecked(MultiLineRadioGroup parent, int position, boolean checked);
    }
}
