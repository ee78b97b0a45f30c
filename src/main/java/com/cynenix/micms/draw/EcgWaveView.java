/*
 * Custom view that shows a stored ECG sample array one screen at a time. The user can drag to
 * scroll in time or shift the trace vertically, and can zoom. Callers set bgRect, then call
 * initParams or initPopWaveParams to build a WaveConfig and DefaultWaveRenderer, then drawBitmap
 * to allocate the background and wave bitmaps. drawBg or drawPopWaveBg and drawWave paint those
 * bitmaps, and onDraw composes them. fillWaveData copies one screen of samples into the
 * WaveConfig, starting at startTime seconds times sampleRate. Drags and zooms update startTime,
 * refill, redraw the wave and report times to a TimeTextView.
 */
package com.cynenix.micms.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cynenix.micms.R;
import com.cynenix.micms.util.DialogHelper;

import java.util.Arrays;

public class EcgWaveView extends View{
	// 每一屏所有数据个数
	private int pointsOfEachScreen;
	private WaveConfig waveBody;
	private Bitmap bgBitmap, waveBitmap;
	private Canvas bgCanvas, waveCanvas;
	private float startTime = 0f; // in seconds
	private float startX; // 起始坐标x
	private int startY; // 起始坐标y 显示的心电图俩边留下的空白
	private DialogHelper waveLayout;
	private Matrix bgMatrix;
	private Rect bgRect; // 整个屏幕布局矩形
	private Rect waveRect; // 给画波形的矩形
	private Matrix waveMatrix;

	private Point curPoint; // 手指拖动坐标点
	private Point startPoint; // 手指下去坐标点
	private int moveDx, moveDy; // 手指上次滑动
	private int savedDx; // 累计的拖动偏移
	private int savedDy;
	private int waveLen; // 总数据长度
	private float gridScale = 20; // 缩放因子——一个屏幕多少个大格子

	private WaveRenderer renderer = null;

	/**
	 * Static, so every instance shares this value; a zoom in one view changes it for all.
	 */
	private static float bigGridSize; // 画大格子的边长
	private float zoomFactor = 1f;
	private short[] samples = null;
	// 当前每秒数据个数
	private int sampleRate = 128;
	float[] zoomLevels = new float[] { 5, 10, 20 };

	public int width;

	public EcgWaveView(Context context, Rect rect) {
		super(context);
	}

	public EcgWaveView(Context context) {
		super(context);
	}

	public EcgWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EcgWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void applyColors() {
		renderer.waveColor = this.getContext().getResources()
				.getColor(R.color.wave_color);
		renderer.gridColor = this.getContext().getResources()
				.getColor(R.color.wave_biggrid);
		renderer.leadNameColor = this.getContext().getResources()
				.getColor(R.color.wave_lead_name);
		renderer.smallGridColor = this.getContext().getResources()
				.getColor(R.color.wave_biggrid);

		renderer.backgroundColor = 0xFF000000; // Background color 黑色
		renderer.textColor = Color.WHITE; // text color 名字和mv的颜色

	}

	/**
	 * 根据波形的起始时间点，向波形矩阵中填入数据
	 * 
	 * @param fillTime
	 */
	private void fillWaveData(WaveConfig config, float fillTime) {
		// At 128 samples per second, fillTime 2.5 gives offset 320.
		int offset = (int) (fillTime * sampleRate);
		if (offset < 0)
			offset = 0;
		// If one screen holds more samples than exist, the count drops to the data length.
		int count = this.pointsOfEachScreen;
		if (count > this.waveLen) {
			count = this.waveLen;
		}
		// 防止拉到头或拉到尾时越界
		if (offset + count > waveLen) {
			// Only this fill is shortened; the stored per-screen count is kept. For example, 1000
			// samples from offset 900 with 300 per screen leaves 100.
			count = Math.max(0, waveLen - offset);
		}
		short[] newList = new short[count];
		for (int i = 0; i < count; i++) {
			newList[i] = samples[i + offset];
		}
		config.setWaveDataLists(newList);
	}

	private void setupRenderer() {
		// Width 1000 with 20 big grids per screen gives 50 px per big grid.
		bigGridSize = bgRect.width() / gridScale;
		waveBody.setmBigGridSize(bigGridSize);
		// The wave rect's right edge is set to bgRect.width(), not to bgRect.right.
		waveRect = new Rect(bgRect.left, bgRect.top, bgRect.width(),
				bgRect.bottom);
		waveBody.setWaveRect(waveRect);
		waveBody.setSampleRate(sampleRate);
		waveBody.setmSpeed(25);
		waveBody.setmGain(10);
		// The trace starts one big grid in from the left and is centred vertically in the wave
		// rect.
		startX = waveRect.left + bigGridSize;
		startY = waveRect.top + waveRect.height() / 2;
		waveBody.setStartXPos(startX);
		waveBody.setStartYPos(startY);
		renderer = new DefaultWaveRenderer(this.getContext(), waveBody);
		// This must run after the renderer is created, because the point count reads its
		// pointSpacing.
		updatePoints();
	}

	private void updatePoints() {
		// Width 1000, a 50 px big grid and pointSpacing 2 give (1000 - 50) / 2 = 475 points per
		// screen.
		this.pointsOfEachScreen = (int) ((this.width - this.bigGridSize) / renderer.pointSpacing);
	}

	public void drawBg() {
		bgCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		renderer.drawBgGrid(bgCanvas, renderer.gridColor);
		renderer.drawSmallGrid(bgCanvas, renderer.gridColor);
		renderer.drawOnemVLable(bgCanvas, renderer.waveColor,waveBody.getmGain());
		String text = this.getContext().getString(
				R.string.surface_view_speed)
				+ (int) waveBody.getmSpeed()
				+ this.getContext().getString(
						R.string.surface_view_speed_unit)
				+ this.getContext().getString(R.string.surface_view_gain)
				+ (int) waveBody.getmGain()
				+ this.getContext().getString(R.string.surface_view_gain_unit);
		renderer.drawGainAndSpeed(bgCanvas, text,
				waveLayout.caculateScale());
	}

	/**
	 * waveRect must already be set by initParams. Old bitmaps are recycled before new ARGB_4444
	 * ones of the rect's size replace them.
	 */
	public void drawBitmap() {
		if (bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
		if (waveBitmap != null) {
			waveBitmap.recycle();
			waveBitmap = null;
		}
		bgBitmap = Bitmap.createBitmap(waveRect.width(), waveRect.height(),
				Bitmap.Config.ARGB_4444);
		waveBitmap = Bitmap.createBitmap(waveRect.width(), waveRect.height(),
				Bitmap.Config.ARGB_4444);
		bgCanvas = new Canvas(bgBitmap);
		waveCanvas = new Canvas(waveBitmap);

	}

	public void drawPopWaveBg() {
		renderer.drawBgGrid(bgCanvas, renderer.gridColor);
		renderer.drawSmallGrid(bgCanvas, renderer.gridColor);
		renderer.drawOnemVLable(bgCanvas, renderer.waveColor, waveBody.getmGain());

	}

	/**
	 * The wave bitmap is cleared before drawing, so only the data most recently filled into
	 * WaveConfig appears.
	 */
	public void drawWave() {
		waveBitmap.eraseColor(Color.TRANSPARENT);
		waveCanvas.drawColor(Color.TRANSPARENT);
		renderer.drawWaveForm(waveCanvas, renderer.waveColor);
	}

	public int getPointsOfEachScreen() {
		return pointsOfEachScreen;
	}

	/**
	 * 获得当前波形移动开始的时间
	 */
	public float getmStartTime() {
		return startTime;
	}

	public WaveConfig getmWaveBody() {
		return waveBody;
	}

	public int getmWaveLen() {
		return waveLen;
	}

	/**
	 * bgRect must be set first. Colours are applied after setupRenderer because they are written
	 * into the renderer.
	 */
	public void initParams() {
		waveLayout = new DialogHelper(this.getContext());
		waveBody = new WaveConfig();
		bgMatrix = new Matrix();
		waveMatrix = new Matrix();
		this.width = bgRect.width();
		setupRenderer();
		applyColors();
	}

	public void initPopWaveParams() {
		gridScale = 20;
		initParams();
	}

	/**
	 * initParams must have run. The first screen is filled from the current startTime, which is
	 * not reset here.
	 */
	public void initWaveData(short[] lists) {
		samples = lists;
		waveLen = samples.length;
		waveBody.setSampleTime(waveLen);
		fillWaveData(waveBody, startTime);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Horizontal scrolling comes from refilling the data. Only the vertical drag offset,
		// savedDy plus moveDy, is applied as a translation.
		synchronized (this) {
			if (bgBitmap != null) {
				bgMatrix.reset();
				canvas.drawBitmap(bgBitmap, bgMatrix, this.renderer.paint);
			}
			if (waveBitmap != null) {
				waveMatrix.reset();
				waveMatrix.postTranslate(0, savedDy + moveDy);
				canvas.drawBitmap(waveBitmap, waveMatrix, this.renderer.paint);
			}
		}
	}

	/**
	 * Calling this at the end of a drag folds the current move into the saved totals, so the next
	 * drag starts from there.
	 */
	public void savePreviousResult() {
		this.savedDx += this.moveDx;
		this.savedDy += this.moveDy;
		this.moveDx = 0;
		this.moveDy = 0;
	}

	public void setBgRect(Rect bgRect) {
		this.bgRect = bgRect;
	}

	/**
	 * 根据手指的偏移位置来设置相应的距离
	 * @param point
	 * @param timeTextView
	 */
	public void setMovePoint(Point point, TimeTextView timeTextView) {
		this.curPoint = point;
		// Offsets are measured from startPoint, so setStartPoint must come first. moveDx -256 with
		// pointSpacing 2 gives 128 samples, which is 1 s at 128 per second. A leftward drag
		// advances the time.
		this.moveDx = this.curPoint.x - this.startPoint.x;
		this.moveDy = this.curPoint.y - this.startPoint.y;
		int shortPotins = (int) (Math.abs(this.moveDx) / renderer.pointSpacing);
		float startTimes = (float) (shortPotins) / sampleRate;
		boolean leftFlag = moveDx < 0 ? true : false;
		setStartTime(leftFlag ? this.startTime + startTimes : this.startTime - startTimes);
		this.updateTimeView(timeTextView);
	}

	public void setStartPoint(Point point) {
		this.startPoint = point;
	}
	//设置时间
	public void setStartTime(float time) {
		// If the data is shorter than one screen, the time is forced to 0. Otherwise the time is
		// capped at the last full screen: 1000 samples with 475 per screen gives a limit of 525 /
		// 128, about 4.10 s.
		int len = samples.length - this.pointsOfEachScreen;
		if (len < 0) {
			time = 0F;
			this.moveDx = 0;
		} else {
			float rightLin = time * sampleRate;
			if (rightLin > len) {
				time = (float) len / sampleRate;
				this.moveDx = 0;
			}
		}
		int hight = this.waveBody.getWaveRect().height();
		// 限制上下拖动的范围
		if (Math.abs(this.moveDy + this.savedDy) > hight/2) {
			this.moveDy = 0;
		}
		this.startTime = time;
		fillWaveData(this.waveBody, time);
		this.drawWave();
	}

	public void updateTimeView(TimeTextView timeTextView) {
		if (this.startTime < 0) {
			this.startTime = 0;
		}
		// The end time is the start plus one screen's duration, capped at the data length in
		// seconds.
		float endTime = this.startTime + (float) pointsOfEachScreen / sampleRate;
		if(endTime>(float) waveLen/sampleRate){
			endTime = (float) waveLen/sampleRate;
		}
		timeTextView.setPosAndTime((int) this.startX, this.startTime, this.width,
				endTime);
	}

	/**
	 * New samples are appended to the existing ones. With fill false, the displayed data stays as
	 * it is until the next refill.
	 */
	public void updateWaveData(short[] waves, boolean fill) {
		if (this.samples != null) {
			int oldLength = this.samples.length;
			int newLength = waves.length;
			short[] copyOf = Arrays.copyOf(this.samples, oldLength + newLength);
			System.arraycopy(waves, 0, copyOf, oldLength, newLength);
			this.samples = copyOf;
		} else {
			this.samples = waves;
		}
		this.waveLen = this.samples.length;
		if (fill) {
			this.fillWaveData(this.waveBody, this.startTime);
		}
	}

	/**
	 * A factor above 1 is ignored once the big grid is over 90 px, and one below 1 once it is
	 * under 25 px. A single step can overshoot: 80 * 1.2 = 96. startTime is scaled by the same
	 * factor, clamped through setStartTime, and the background is redrawn on the new grid.
	 */
	public void zoomIn(float factor, TimeTextView timeTextView) {
		this.zoomFactor = factor;
		if (this.zoomFactor > 1
				&& this.bigGridSize - 90 > 0.0001f) {
			this.zoomFactor = 1;
		}
		if (this.zoomFactor < 1
				&& this.bigGridSize - 25 < 0.0001f) {
			this.zoomFactor = 1;
		}
		this.bigGridSize *= this.zoomFactor;
		if (this.startTime < 0) {
			this.startTime = 0;
		}
		this.startTime *= this.zoomFactor;
		this.gridScale = this.width / this.bigGridSize;
		this.waveBody.setmBigGridSize(this.bigGridSize);
		this.startX = this.waveRect.left + this.bigGridSize;
		this.waveBody.setStartXPos(this.startX);
		this.renderer.setGainScale(this.waveBody.getmGain());
		this.renderer.setmXScale(this.waveBody.getmSpeed());
		this.updatePoints();
		this.setStartTime(this.startTime);
		this.updateTimeView(timeTextView);
		this.drawBg();
	}

}
