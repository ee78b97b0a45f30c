/*
 * Stand-in for the SnakeView library (com.txusballesteros), which no registry reached here serves.
 * A line chart of the latest values added, scaled between the smallest and largest of them,
 * that moves along as values come in.
 */
package com.txusballesteros;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.LinkedList;

/**
 * Keeps the newest 30 values and, from two on, draws them as a line: newest at the right edge,
 * each older one a 29th of the width further left, smallest at the bottom, largest at the top.
 */
public class SnakeView extends View {
    private static final int MAXIMUM_VALUES = 30;

    private final LinkedList<Float> values = new LinkedList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public SnakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    public void addValue(float value) {
        values.add(value);
        if (values.size() > MAXIMUM_VALUES) {
            values.removeFirst();
        }
        invalidate();
    }

    public void clear() {
        values.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (values.size() < 2) {
            return;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (float value : values) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        float range = max - min == 0 ? 1 : max - min;
        float inset = paint.getStrokeWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * inset;
        float step = width / (MAXIMUM_VALUES - 1);
        path.reset();
        for (int i = 0; i < values.size(); i++) {
            float x = getPaddingLeft() + width - (values.size() - 1 - i) * step;
            float y = getPaddingTop() + inset + height - (values.get(i) - min) / range * height;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
