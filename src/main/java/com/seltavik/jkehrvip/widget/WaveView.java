/*
 * start sets running and calls createCircle, which adds a start time through newCircle and reposts
 * itself every speed ms while running. onDraw turns each start time into a fraction of duration
 * and passes it through the interpolator. It then draws one circle whose radius and alpha follow
 * that fraction, and drops circles whose time is over. It redraws every 10 ms while any circle
 * remains. stopImmediately, also called on detach, ends the loop and empties the list.
 */
package com.seltavik.jkehrvip.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ripples spreading from the centre (e.g. around the record button while listening): while
 * running, a new circle starts every {@code speed} ms and grows from the initial to the maximum
 * radius over {@code duration} ms, fading out as it grows.
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds circle start times in epoch ms, in the order they were added; onDraw removes each one
     * once it has lasted duration.
     */
    private final List<Long> circleStarts = new ArrayList<>();
    private float initialRadius;
    private float maxRadius;
    private long duration = 2000;
    private int speed = 500;
    private Interpolator interpolator = new LinearInterpolator();
    private boolean running;
    private long lastCreateTime;

    private final Runnable createCircle = new Runnable() {
        @Override
        public void run() {
            if (running) {
                newCircle();
                postDelayed(this, speed);
            }
        }
    };

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitialRadius(float radius) {
        initialRadius = radius;
    }

    public void setMaxRadius(float radius) {
        maxRadius = radius;
    }

    /** Milliseconds one circle takes to reach the maximum radius. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Milliseconds between two new circles. */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // A null interpolator falls back to linear, so onDraw always has one to call.
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    public void start() {
        if (!running) {
            running = true;
            createCircle.run();
        }
    }

    /** Stops and clears every circle at once. */
    public void stopImmediately() {
        running = false;
        removeCallbacks(createCircle);
        circleStarts.clear();
        invalidate();
    }

    private void newCircle() {
        long now = System.currentTimeMillis();
        // A call less than speed ms after the last circle adds nothing. createCircle still
        // reposts, so the next try comes speed ms later; this also applies to a start soon after a
        // stop.
        if (now - lastCreateTime < speed) {
            return;
        }
        circleStarts.add(now);
        lastCreateTime = now;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.currentTimeMillis();
        // Each circle fades from the paint's own alpha. That alpha is restored after the loop, or
        // the next frame would fade from the last circle's alpha.
        int baseAlpha = paint.getAlpha();
        Iterator<Long> iterator = circleStarts.iterator();
        while (iterator.hasNext()) {
            long elapsed = now - iterator.next();
            if (elapsed >= duration) {
                iterator.remove();
                continue;
            }
            // With duration 2000 and elapsed 500 under the linear interpolator, the fraction is
            // 0.25. With radii 20 and 100, the circle is then drawn at radius 40 with 75% of the
            // base alpha.
            float fraction = interpolator.getInterpolation(elapsed * 1f / duration);
            paint.setAlpha((int) (baseAlpha * (1f - fraction)));
            float radius = initialRadius + (maxRadius - initialRadius) * fraction;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
        paint.setAlpha(baseAlpha);
        if (!circleStarts.isEmpty()) {
            // About every 10 ms another frame is drawn, so circles keep growing between creations.
            // Once the list is empty, frames stop until a new circle calls invalidate.
            postInvalidateDelayed(10);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here removes the posted createCircle, so it no longer reposts itself for a view
        // that has left the window.
        stopImmediately();
        super.onDetachedFromWindow();
    }
}
