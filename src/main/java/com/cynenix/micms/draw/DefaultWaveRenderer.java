/*
 * Draws a replayed ECG onto a canvas as standard ECG paper: big and small grids, a 1 mV
 * calibration pulse, a gain and speed label, and the waveform path. All geometry comes from the
 * WaveConfig given at construction. Coordinates are taken relative to the config's wave rectangle.
 * The constructor turns the config's speed and gain into pointSpacing and yScale, which
 * drawWaveForm then uses. Changing the grid size later does not rescale anything until setmXScale
 * or setGainScale is called again.
 */
package com.cynenix.micms.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * 标准心电纸绘制：大格 5 个小格，小格 1mm；每个采样 2.6564uV
 */
public class DefaultWaveRenderer extends WaveRenderer {
	private static final double UV_PER_COUNT = 2.656399965286255;
	private final WaveConfig config;
	private final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 每个采样值对应的像素
	 */
	private float yScale;

	public DefaultWaveRenderer(Context context, WaveConfig config) {
		this.config = config;
		// The config's grid size must already be set, because a zero grid makes both scales zero.
		// A zero sample rate turns pointSpacing into infinity or NaN.
		setmXScale(config.getmSpeed());
		setGainScale(config.getmGain());
	}

	private float smallGrid() {
		// Uses float division: a 50-pixel big grid gives 10 pixels per small grid.
		return config.getmBigGridSize() / 5;
	}

	@Override
	public void drawBgGrid(Canvas canvas, int color) {
		drawGrid(canvas, color, config.getmBigGridSize(), 1.5f);
	}

	@Override
	public void drawSmallGrid(Canvas canvas, int color) {
		// Keeps the colour's RGB and forces its alpha to 0x66, so the small lines are about 40%
		// opaque under the big ones.
		drawGrid(canvas, (color & 0x00FFFFFF) | 0x66000000, smallGrid(), 0.5f);
	}

	private void drawGrid(Canvas canvas, int color, float step, float width) {
		Rect rect = config.getWaveRect();
		if (step <= 0) {
			return;
		}
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setColor(color);
		drawPaint.setStrokeWidth(width);
		for (float x = 0; x <= rect.width(); x += step) {
			canvas.drawLine(x, 0, x, rect.height(), drawPaint);
		}
		// Horizontal lines start at the baseline and step up, then down, so one always passes
		// through the baseline even when the baseline is not a whole number of steps from the top.
		float centerY = config.getStartYPos() - rect.top;
		for (float y = centerY; y >= 0; y -= step) {
			canvas.drawLine(0, y, rect.width(), y, drawPaint);
		}
		// Starts one step below the baseline so the baseline is not drawn twice.
		for (float y = centerY + step; y <= rect.height(); y += step) {
			canvas.drawLine(0, y, rect.width(), y, drawPaint);
		}
	}

	/**
	 * 左侧第一个大格内画 1mV 定标方波
	 */
	@Override
	public void drawOnemVLable(Canvas canvas, int color, float gain) {
		float grid = smallGrid();
		float baseY = config.getStartYPos() - config.getWaveRect().top;
		// The pulse rises gain small grids and stays up for 3 grids: at gain 10 and 10-pixel grids
		// it sits 100 pixels above the baseline.
		float top = baseY - gain * grid;
		Path path = new Path();
		path.moveTo(0, baseY);
		path.lineTo(grid, baseY);
		path.lineTo(grid, top);
		path.lineTo(4 * grid, top);
		path.lineTo(4 * grid, baseY);
		path.lineTo(5 * grid, baseY);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setColor(color);
		drawPaint.setStrokeWidth(2f);
		canvas.drawPath(path, drawPaint);
	}

	@Override
	public void drawGainAndSpeed(Canvas canvas, String text, float scale) {
		drawPaint.setStyle(Paint.Style.FILL);
		drawPaint.setColor(textColor);
		drawPaint.setTextSize(12 * scale);
		// The text starts one big grid in from the left, just below the top edge.
		canvas.drawText(text, config.getmBigGridSize(), drawPaint.getTextSize() + 2, drawPaint);
	}

	@Override
	public void drawWaveForm(Canvas canvas, int color) {
		short[] data = config.getWaveDataLists();
		if (data == null || data.length == 0) {
			return;
		}
		Rect rect = config.getWaveRect();
		// Subtracting the rect's left and top turns the config's absolute start point into
		// coordinates inside the wave area.
		float x = config.getStartXPos() - rect.left;
		float baseY = config.getStartYPos() - rect.top;
		Path path = new Path();
		// Positive samples are drawn upward, because canvas y grows downward.
		path.moveTo(x, baseY - data[0] * yScale);
		for (int i = 1; i < data.length; i++) {
			x += pointSpacing;
			path.lineTo(x, baseY - data[i] * yScale);
		}
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setColor(color);
		drawPaint.setStrokeWidth(2f);
		canvas.drawPath(path, drawPaint);
	}

	/**
	 * gain 为 mm/mV
	 */
	@Override
	public void setGainScale(float gain) {
		// Example: at gain 10 mm/mV with 10-pixel small grids, yScale is 10 * 10 * 2.6564 / 1000 ≈
		// 0.2656 px per count. 1 mV is about 376 counts, which comes to 100 px, or 10 small grids.
		yScale = (float) (gain * smallGrid() * UV_PER_COUNT / 1000);
	}

	/**
	 * speed 为 mm/s
	 */
	@Override
	public void setmXScale(float speed) {
		// Example: at 25 mm/s with 10-pixel small grids and 250 samples per second, samples are 10
		// * 25 / 250 = 1 px apart.
		pointSpacing = smallGrid() * speed / config.getSampleRate();
	}
}
