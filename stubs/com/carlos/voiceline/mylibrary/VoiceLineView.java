/*
 * Stand-in for the VoiceLineView library (com.carlos.voiceline.mylibrary), which no registry
 * reached here serves. A wave across the view whose height follows the volume last set (0 to
 * 100), rolling along while the view is shown.
 */
package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class VoiceLineView extends View {
    private static final int MAX_VOLUME = 100;
    private static final long FRAME_MILLIS = 40;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int volume;
    private float phase;

    /**
     * This stub ignores attrs, so the view always draws one white stroke 3 pixels wide; the
     * library reads styled attributes here, such as line colour, view mode and maximum volume.
     */
    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        float amplitude = middle * (0.05f + 0.95f * volume / MAX_VOLUME);
        path.reset();
        path.moveTo(0, middle);
        for (int x = 0; x <= getWidth(); x += 4) {
            double angle = 2 * Math.PI * (x / (float) Math.max(1, getWidth()) * 3 + phase);
            path.lineTo(x, middle + (float) (amplitude * Math.sin(angle)));
        }
        canvas.drawPath(path, paint);
        if (getVisibility() == VISIBLE) {
            phase += 0.05f;
            postInvalidateDelayed(FRAME_MILLIS);
        }
    }
}
