/*
 * Contract for placing a live ECG inside a lead area. Callers map sample offsets to screen points
 * with calculatePos and size a sweep by getMinLeadLen. They then push batches of line segments
 * through drawECGWave, which paints them over a pre-drawn grid bitmap.
 */
package com.cynenix.micms.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.SurfaceHolder;

/**
 * 实时波形的布局：导联区域内的坐标换算与绘制
 */
public interface WaveLayout {
	/**
	 * @param x 相对导联区域左边的像素
	 * @param y 相对基线的像素，向下为正
	 */
	Point calculatePos(int x, float y);

	int getLeadNum();

	/**
	 * 导联区域可绘制的像素宽度
	 */
	int getMinLeadLen();

	void drawGainAndSpeed(Canvas canvas, int color, String text, float scale);

	void drawOnemVLable(Canvas canvas, int color, float gridSpacing, float gain);

	/**
	 * 在网格上画出一批线段，线段之后留出空隙擦除上一轮的波形
	 */
	void drawECGWave(int pixelOffset, float[] points, SurfaceHolder holder, Bitmap grid, Paint paint);
}
