/*
 * A single-lead WaveLayout over one fixed rectangle whose vertical centre is the baseline.
 * drawECGWave redraws only a strip running from pixelOffset to just past the newest segment. It
 * restores that strip from the grid bitmap, wiping the previous sweep's trace there, then draws
 * the new lines on the surface.
 */
package com.cynenix.micms.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * 单导联布局，基线在区域的垂直中线
 */
public class WaveLayoutImpl implements WaveLayout {
	/**
	 * 新波形前方擦除的像素宽度
	 */
	private static final int ERASE_GAP = 10;
	private final Rect rect;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WaveLayoutImpl(Rect rect) {
		this.rect = rect;
	}

	@Override
	public Point calculatePos(int x, float y) {
		// Positive y lands below the baseline, and the cast truncates, so 3.7 becomes 3.
		return new Point(rect.left + x, rect.centerY() + (int) y);
	}

	@Override
	public int getLeadNum() {
		return 1;
	}

	@Override
	public int getMinLeadLen() {
		return rect.width();
	}

	@Override
	public void drawGainAndSpeed(Canvas canvas, int color, String text, float scale) {
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(color);
		textPaint.setTextSize(12 * scale);
		canvas.drawText(text, rect.left, rect.top + textPaint.getTextSize() + 2, textPaint);
	}

	@Override
	public void drawOnemVLable(Canvas canvas, int color, float gridSpacing, float gain) {
		float baseY = rect.centerY();
		float top = baseY - gain * gridSpacing;
		Path path = new Path();
		path.moveTo(0, baseY);
		path.lineTo(gridSpacing, baseY);
		path.lineTo(gridSpacing, top);
		path.lineTo(4 * gridSpacing, top);
		path.lineTo(4 * gridSpacing, baseY);
		path.lineTo(5 * gridSpacing, baseY);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(color);
		textPaint.setStrokeWidth(2f);
		canvas.drawPath(path, textPaint);
	}

	@Override
	public void drawECGWave(int pixelOffset, float[] points, SurfaceHolder holder, Bitmap grid, Paint paint) {
		// points holds pairs as x0, y0, x1, y1, as drawLines expects, so only the even indexes are
		// scanned for the rightmost x.
		int maxX = rect.left + pixelOffset;
		for (int i = 0; i + 1 < points.length; i += 2) {
			maxX = Math.max(maxX, (int) points[i]);
		}
		// The strip ends ERASE_GAP pixels past the newest x, capped at the rect's right edge.
		// Example: with left 0, offset 100 and a max x of 140, the strip spans 100 to 150.
		Rect dirty = new Rect(rect.left + pixelOffset, rect.top, Math.min(rect.right, maxX + ERASE_GAP), rect.bottom);
		Canvas canvas = holder.lockCanvas(dirty);
		// lockCanvas returns null when the surface is not ready; the batch is then dropped.
		if (canvas == null) {
			return;
		}
		// Clearing the strip, then copying the grid over the same source and destination rect,
		// erases the old trace and the gap ahead of the new one.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(grid, dirty, dirty, null);
		canvas.drawLines(points, paint);
		holder.unlockCanvasAndPost(canvas);
	}
}
