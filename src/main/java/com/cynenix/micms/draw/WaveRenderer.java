/*
 * Base type for replay renderers: subclasses draw the grids, calibration pulse, label and
 * waveform, and turn gain and speed into scales. Colours and the paint are public fields that
 * users set. Each draw method receives its colour as an argument.
 */
package com.cynenix.micms.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 回放波形的绘制器：颜色、点间距与画笔由使用者读写
 */
public abstract class WaveRenderer {
	public int waveColor;
	public int gridColor;
	public int leadNameColor;
	public int smallGridColor;
	public int backgroundColor;
	public int textColor;
	/**
	 * 相邻两个采样点的像素间隔
	 */
	public float pointSpacing;
	public Paint paint = new Paint();

	public abstract void drawBgGrid(Canvas canvas, int color);

	public abstract void drawSmallGrid(Canvas canvas, int color);

	public abstract void drawOnemVLable(Canvas canvas, int color, float gain);

	public abstract void drawGainAndSpeed(Canvas canvas, String text, float scale);

	public abstract void drawWaveForm(Canvas canvas, int color);

	public abstract void setGainScale(float gain);

	public abstract void setmXScale(float speed);
}
