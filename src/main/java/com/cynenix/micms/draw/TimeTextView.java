/*
 * Draws a one-line time label: the start time at a given x position and the end time right-aligned
 * against a given width. setPosAndTime supplies all four values and asks for layout and redraw.
 * onMeasure takes the width from screenWidth and the height from text metrics, unless the spec is
 * exact. Each time is rounded to one decimal and shown as TimeFormatter.secToTime of the whole
 * seconds, then "+", the fraction and "s".
 */
package com.cynenix.micms.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.cynenix.micms.R;
import com.cynenix.micms.util.TimeFormatter;

import java.math.BigDecimal;

/**
 * 画心电时间
 * 
 */
public class TimeTextView extends View {
	private Paint paint;
	private String text;

	private int viewWidth;
	private int textAscent; // 文字的上坡度
	// 屏幕宽度
	private int screenWidth;
	private float startTime; // 开始时间（屏幕上现在显示的是哪里的时间）
	private int position; // X 轴起始位置
	private float endTime;

	public TimeTextView(Context context) {
		super(context);
		initPaint();
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Only this constructor reads the display width. The other constructors leave screenWidth
		// at 0, and measureWidth returns that value.
		screenWidth = display.getWidth();
		initPaint();
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	/**
	 * 测量控件宽度，传入要测量的宽度值
	 * 
	 * @param measureSpecw
	 *            测量的宽度
	 * @return
	 */
	private int measureWidth(int measureSpecw) {
		// The measure spec is ignored and the width is always screenWidth.
		return screenWidth;
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.white));
		paint.setTextSize(13 * getResources().getDisplayMetrics().density);
	}

	/**
	 * 测量控件的高度
	 * 
	 * @param measureSpech
	 * @return
	 */
	private int measureHeight(int measureSpech) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpech);
		int size = MeasureSpec.getSize(measureSpech);
		// The ascent is stored for the baseline calculation in onDraw, so measuring must happen
		// before drawing.
		textAscent = (int) paint.ascent(); // 为负数
		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			// When the size is not exact, the height is the text height plus padding plus 5 px,
			// capped at the spec size under AT_MOST.
			float textHeight = -textAscent + paint.descent();
			result = (int) textHeight + getPaddingTop() + getPaddingBottom()
					+ 5;
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		}
		return result;
	}

	public int getPosition() {
		return position;
	}

	public float getStartTime() {
		return startTime;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		text = "";
		// Rounding mode 5 is ROUND_HALF_DOWN. For 65.37 the rounded value is 65.4, the whole part
		// 65 and the fraction 0.4, giving secToTime(65) + "+0.4s".
		BigDecimal scale = new BigDecimal(startTime).setScale(1, 5);
		float value = scale.floatValue();
		int intValue = scale.intValue();
		text += TimeFormatter.secToTime(intValue) + "+"
				+ String.valueOf(new BigDecimal(value - intValue).setScale(1, 5).floatValue())
				+ "s";
		// The baseline centres the text: with height 40, ascent -15 and no padding, y = 15 + 25 /
		// 2 = 27.
		canvas.drawText(
				text,
				position,
				getPaddingTop() - textAscent + (getHeight() + textAscent) / 2,
				paint);
		
		 scale = new BigDecimal(endTime).setScale(1, 5);
		 value = scale.floatValue();
		 intValue = scale.intValue();
		text = TimeFormatter.secToTime(intValue) + "+"
				+ String.valueOf(new BigDecimal(value - intValue).setScale(1, 5).floatValue())
				+ "s";
		float measureText = paint.measureText(text);
		// The end text's right edge sits 5 px inside viewWidth, which is the width passed to
		// setPosAndTime rather than the measured width.
		canvas.drawText(
				text,
				viewWidth - measureText - 5,
				getPaddingTop() - textAscent + (getHeight() + textAscent) / 2,
				paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	public void setPosAndTime(int position, float startTime, int width,
			float endTime) {
		this.position = position;
		this.startTime = startTime;
		this.viewWidth = width;
		this.endTime = endTime;
		requestLayout();
		invalidate();
	}

	/**
	 * This only assigns the value; it shows on the next redraw, unlike setPosAndTime.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public void setStartTimes(float startTime) {
		this.startTime = startTime;
	}

}
