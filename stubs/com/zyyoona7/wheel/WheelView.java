/*
 * Stand-in for the WheelView library (com.zyyoona7.wheel), which no registry reached here serves.
 * A flat wheel of text items: dragging it turns it, it settles on the nearest item, and the item
 * that ends in the middle is reported as selected, as is one chosen by setSelectedItemPosition.
 * It is drawn flat, so the curved-arc factor changes nothing.
 */
package com.zyyoona7.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView<T> extends View {
    private static final int DIVIDER_TYPE_FILL = 0;
    private static final int DIVIDER_TYPE_WRAP = 1;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<T> data = new ArrayList<>();
    private OnItemSelectedListener<T> listener;
    private boolean cyclic;
    private int selectedTextColor = Color.BLACK;
    private int normalTextColor = Color.GRAY;
    private float lineSpacing;
    private int visibleItems = 5;
    private boolean showDivider;
    private float dividerHeight = 1;
    private int dividerType = DIVIDER_TYPE_FILL;
    private int selectedPosition;
    /** how far the wheel is dragged from the selected item, in pixels */
    private float offset;
    private float lastY;

    /**
     * The wheel's own XML attributes are not read here: text size, colours, spacing and the rest
     * are set only through the setters, unlike the library, which reads its styled attributes from
     * the layout.
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(px(TypedValue.COMPLEX_UNIT_SP, 16));
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        selectedPosition = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        selectedPosition = position;
        offset = 0;
        invalidate();
        notifySelected();
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public T getSelectedItemData() {
        return index(selectedPosition) < 0 ? null : data.get(selectedPosition);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    /** The wheel is drawn flat, so there is no arc to bend. */
    public void setCurvedArcDirectionFactor(float factor) {
    }

    public void setTextSize(float size, boolean isSp) {
        textPaint.setTextSize(isSp ? px(TypedValue.COMPLEX_UNIT_SP, size) : size);
        requestLayout();
        invalidate();
    }

    public void setLineSpacing(float spacing, boolean isDp) {
        lineSpacing = isDp ? px(TypedValue.COMPLEX_UNIT_DIP, spacing) : spacing;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        requestLayout();
        invalidate();
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        invalidate();
    }

    public void setDividerHeight(float height, boolean isDp) {
        dividerHeight = isDp ? px(TypedValue.COMPLEX_UNIT_DIP, height) : height;
        invalidate();
    }

    public void setDividerType(int dividerType) {
        this.dividerType = dividerType;
        invalidate();
    }

    public void setDividerColorRes(int colorRes) {
        dividerPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    private float itemHeight() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        return metrics.descent - metrics.ascent + lineSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (T item : data) {
            widest = Math.max(widest, textPaint.measureText(String.valueOf(item)));
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = index(selectedPosition + i);
            if (index < 0) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? selectedTextColor : normalTextColor);
            canvas.drawText(String.valueOf(data.get(index)), centerX, y + baseline, textPaint);
        }
        if (showDivider) {
            float left = 0;
            float right = getWidth();
            if (dividerType == DIVIDER_TYPE_WRAP && index(selectedPosition) >= 0) {
                float textWidth = textPaint.measureText(String.valueOf(data.get(index(selectedPosition))));
                left = centerX - textWidth / 2;
                right = centerX + textWidth / 2;
            }
            float top = centerY - itemHeight / 2;
            float bottom = centerY + itemHeight / 2;
            canvas.drawRect(left, top - dividerHeight, right, top, dividerPaint);
            canvas.drawRect(left, bottom, right, bottom + dividerHeight, dividerPaint);
        }
    }

    /** The index of the item at a position of the wheel, wrapping when cyclic; -1 past the ends. */
    private int index(int position) {
        if (data.isEmpty()) {
            return -1;
        }
        if (cyclic) {
            return ((position % data.size()) + data.size()) % data.size();
        }
        return position >= 0 && position < data.size() ? position : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            // On release, the wheel settles at once on the item nearest the dragged offset, with
            // no fling or animation. The library instead keeps scrolling with the fling's speed
            // and animates into place before it reports the selection.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int steps = Math.round(-offset / itemHeight());
                int position = selectedPosition + steps;
                if (!cyclic) {
                    position = Math.max(0, Math.min(data.size() - 1, position));
                }
                selectedPosition = index(position);
                offset = 0;
                invalidate();
                notifySelected();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onItemSelected(this, data.get(selectedPosition), selectedPosition);
        }
    }

    private float px(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(WheelView<T> wheelView, T data, int position);
    }
}
