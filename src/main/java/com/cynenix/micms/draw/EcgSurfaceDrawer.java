/*
 * Streams ECG samples onto a SurfaceView as a sweeping trace drawn over a dotted grid bitmap that
 * carries speed and gain labels. initCanvas works out grid spacing, horizontal point spacing and
 * vertical scale from the surface size, speed and gain. It also builds a WaveLayoutImpl over the
 * area to the right of a five-small-grid margin and renders the grid. drawToView runs that setup
 * when holder is null, then sends each batch to the layout as line segments. lastPoint and
 * pixelOffset carry over between calls, so the trace continues where it stopped. reDraw clears
 * holder to force a fresh setup.
 */
package com.cynenix.micms.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cynenix.micms.R;
import com.cynenix.micms.util.ByteUtils2;
import com.cynenix.micms.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class EcgSurfaceDrawer {
	private int canvasHeight;
	private int canvasWidth;
	private WaveLayout layout;
	private SurfaceHolder holder;
	// 最后一个点
	private Point lastPoint;
	/** 可以绘制的 像素 左边有缝隙 */
	private int pixelOffset = 0;
	// 小格子边长
	private float gridSpacing = 4;
	// 相邻两个点的间隔
	private float pointSpacing = 1;
	// 心电图的纵向缩放标示
	private float yScale = .4f;
	// 坐标单位 波的颜色和背景线的颜色
	private int gridColor, waveColor, leadNameColor;
	// 画笔
	private Paint wavePaint = null;
	// 是否初始化完成
	private boolean initialized = false;
	// 网格的位图
	private Bitmap gridBitmap = null;
	// 导联数
	private int leadNum = 1;
	private Context context;
	private SurfaceView surfaceView;
	// 速度
	private float speed = 25;
	// 增益
	private float gain = 10;
	// 绘制方格起始x坐标
	private int gridOffset = 0;
	// 每屏幕小格子数
	private int smallGridNum = 0;

	public EcgSurfaceDrawer(Context context, SurfaceView surfaceView) {
		super();
		this.surfaceView = surfaceView;
		this.context = context;
		DialogHelper waveLayout = new DialogHelper(this.context);
		smallGridNum = waveLayout.getSmallGridNum(this.context);
		speed = 25;
		gain = 10;
		setColor(context);
	}

	private Point calculateStartPoint() {
		return layout.calculatePos(0, 0f);
	}

	public Bitmap drawGrid() {
		int width = this.surfaceView.getWidth();
		int height = this.surfaceView.getHeight();
		// Five small grids make one big grid, and the division is done in integers before the
		// result is stored as a float. For example, width 1000 with 50 small grids gives 1000 / 10
		// = 100. smallGridNum must be at least 5.
		float bgGridSpanX = width / (this.smallGridNum / 5);
		Bitmap rtn = null;
		try {
			rtn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		Canvas canvas = new Canvas(rtn);
		Paint paint = new Paint();
		paint.setColor(this.gridColor);
		paint.setStrokeWidth(1.2f);
		float horiY = 0f;
		float verX = bgGridSpanX;
		// Dots are placed every gridSpacing pixels along each horizontal big-grid line, then along
		// each vertical line starting one span in. The result is a dotted big grid rather than
		// solid lines.
		while (horiY <= height) {
			float xOffset = gridSpacing;
			while (xOffset <= width) {
				canvas.drawPoint(xOffset, horiY, paint);
				xOffset += gridSpacing;
			}
			horiY += bgGridSpanX;
		}
		while (verX <= width) {
			float yOffset = gridSpacing;
			while (yOffset <= height) {
				canvas.drawPoint(verX, yOffset, paint);
				yOffset += gridSpacing;
			}
			verX += bgGridSpanX;
		}
		String text = this.context
				.getString(R.string.surface_view_speed)
				+ (int) this.speed
				+ this.context
						.getString(R.string.surface_view_speed_unit)
				+ this.context.getString(R.string.surface_view_gain)
				+ (int) this.gain
				+ this.context
						.getString(R.string.surface_view_gain_unit);
		float scale = new DialogHelper(this.context)
				.caculateScale();
		layout.drawGainAndSpeed(canvas, this.waveColor, text, scale);
		layout.drawOnemVLable(canvas, this.waveColor, gridSpacing, this.gain);
		return rtn;
	}

	/**
	 * It is synchronized with initStartPos because both write pixelOffset and lastPoint.
	 */
	public synchronized void drawToView(List<Short> data) {
		System.gc();
		// holder is null on the first call and after reDraw. initCanvas resets initialized to
		// false, so the grid is painted once on a cleared surface before any data is drawn.
		if (holder == null) {
			initCanvas();
			initStartPos();
			if (!initialized) {
				initialized = true;
				holder = surfaceView.getHolder();
				Canvas canvas = holder.lockCanvas();
				if (canvas != null) {
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					if (gridBitmap != null) {
						canvas.drawBitmap(gridBitmap, new Matrix(), null);
					}
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
		int totalConsume = data.size();
		int total = this.layout.getMinLeadLen();
		// Each pass draws at most the pixels from pixelOffset to the lead length, inclusive, then
		// wraps. With total 500, pixelOffset 490, pointSpacing 1 and 40 samples, the first pass
		// takes 11 points (j runs 490 to 500) and ends with j = 501, so the next pass starts at
		// pixel 0.
		for (int i = 0; i < totalConsume;) {
			// The full list is converted on every pass, so buf is indexed with the absolute
			// position k.
			short[] buf = ByteUtils2.convertData(data, 2.656399965286255);
			int points = totalConsume - i;
			if (points >= total - pixelOffset + 1) {
				points = total - pixelOffset + 1;
			}
			int n = 0;
			// pop holds segments as x1, y1, x2, y2 groups. The first segment starts at lastPoint
			// so the new chunk joins the previous one. Each point's coordinates are also copied in
			// as the start of the next segment.
			float[] pop = new float[points * 4];
			pop[n++] = lastPoint.x;
			pop[n++] = lastPoint.y;
			boolean rev = true;
			// j 为绘制到的像素位置，k 为已消费的数据索引
			int j = pixelOffset;
			int k = i;
			// j is an int, computed from the number of samples drawn times the spacing, so the
			// fraction is not lost between steps.
			for (; j <= total && k < totalConsume && k - i < points; k++, j = pixelOffset + (int) ((k - i) * pointSpacing)) {
				Point point = layout
						.calculatePos(j, -buf[k] * yScale);
				if (rev) {
					// At the left edge the start x moves to the new point's x, so no segment is
					// drawn back from the right end. The start keeps lastPoint's y.
					if (pixelOffset == 0) {
						rev = false;
						pop[0] = point.x;
						pop[1] = pop[1];
					}
				}
				// Shift binds looser than minus and | binds looser than shift, so the index is 4 *
				// (k - i) + 2.
				pop[k - i << 2 | 2] = point.x;
				pop[k - i << 2 | 3] = point.y;
				if (k - i < points - 1) {
					pop[(k - i << 2) + 4] = point.x;
					pop[(k - i << 2) + 5] = point.y;
				}
			}

			// When positive, the layout receives an offset one less than the first pixel drawn in
			// this pass.
			if (pixelOffset > 0) {
				pixelOffset--;
			}
			if (gridBitmap != null) {
				synchronized (gridBitmap) {
					if (holder != null && !gridBitmap.isRecycled()) {
						layout
								.drawECGWave(pixelOffset, pop, holder,
										gridBitmap, this.wavePaint);
					}
				}
			}
			// Once j passes the end of the lead, the next pass restarts at pixel 0; otherwise it
			// resumes at j.
			pixelOffset = j > total ? 0 : j;
			// The final two slots of pop hold the end of the last segment, which becomes the start
			// for the next pass or call.
			lastPoint.x = (int) pop[pop.length - 2];
			lastPoint.y = (int) pop[pop.length - 1];
			i = k;
		}
	}

	public void initCanvas() {
		canvasHeight = this.surfaceView.getHeight();
		canvasWidth = this.surfaceView.getWidth();
		// This is integer division: width 1000 with 250 small grids gives 4.
		gridSpacing = canvasWidth / smallGridNum;
		// With speed 25 and gridSpacing 4, each sample advances 4 * 25 / 128 = 0.78125 px.
		pointSpacing = gridSpacing * (speed / 128);
		// With gain 10 and gridSpacing 4, yScale = 10 * 4 * 2.656399965286255 / 1000, which is
		// about 0.106 px per unit.
		yScale = (float) ((gain*gridSpacing * 2.656399965286255 / 1000));
		wavePaint = new Paint();
		wavePaint.setColor(this.waveColor);
		wavePaint.setStrokeWidth(3f);
		wavePaint.setAntiAlias(true);
		wavePaint.setStrokeJoin(Paint.Join.ROUND);
		wavePaint.setStyle(Paint.Style.STROKE);
		// The wave area begins five small grids in; the rect below starts at this x.
		gridOffset = (int) (5*gridSpacing);
		Rect rect = new Rect(gridOffset, 0, canvasWidth, canvasHeight);
		layout = new WaveLayoutImpl(rect);
		leadNum = this.layout.getLeadNum();
		lastPoint = this.calculateStartPoint();
		recycleBgBitmap();
		gridBitmap = this.drawGrid();
		initialized = false;
		pixelOffset = 0;
	}

	public synchronized void initStartPos() {
		lastPoint = this.calculateStartPoint();
		// The resume pixel is one past the start point's x, measured from gridOffset.
		pixelOffset = lastPoint.x + 1 - gridOffset;
	}

	/**
	 * An empty list runs only the setup step, so just the grid is painted.
	 */
	public void reDraw() {
		holder = null;
		this.drawToView(new ArrayList<Short>());
	}

	public void reDrawBackground() {
		// The bitmap is recycled first so drawGrid re-renders at the current size. If lockCanvas
		// gives null, nothing is drawn and gridBitmap stays null.
		recycleBgBitmap();
		holder = this.surfaceView.getHolder();
		Canvas canvas = holder != null ? holder.lockCanvas() : null;
		if (canvas != null) {
			if (gridBitmap == null) {
				gridBitmap = this.drawGrid();
			}
			if (gridBitmap != null) {
				canvas.drawBitmap(gridBitmap, new Matrix(), null);
			}
			if (holder != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	public void recycleBgBitmap() {
		if (gridBitmap != null && !gridBitmap.isRecycled()) {
			gridBitmap.recycle();
			gridBitmap = null;
		}
	}

	// 设置网格、波形和导联名的颜色
	public void setColor(Context context) {
		this.gridColor = ContextCompat.getColor(context,
				R.color.wave_biggrid);
		this.waveColor = ContextCompat.getColor(context,
				R.color.wave_color);
		this.leadNameColor = ContextCompat.getColor(context,
				R.color.wave_lead_name);
	}

}
