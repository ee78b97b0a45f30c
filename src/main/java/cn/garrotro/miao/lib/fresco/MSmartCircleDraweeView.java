/*
 * Makes the drawee view round. Construction falls back to a circle when the hierarchy has no
 * rounding params. drawWithBorder strokes an optional ring once showBorderColor has set its color
 * and width.
 */
package cn.garrotro.miao.lib.fresco;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;

/**
 * 圆形图片显示容器封装
 * <p>
 */
public class MSmartCircleDraweeView extends MSmartDraweeView {

	private int borderWidth;
	private boolean borderVisible=false;
	private Paint borderPaint;

	public MSmartCircleDraweeView(Context context) {
		this(context, null);
	}

	public MSmartCircleDraweeView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public MSmartCircleDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		GenericDraweeHierarchy hierarchy = getHierarchy();
		RoundingParams roundingParams = hierarchy.getRoundingParams();
		roundingParams = roundingParams != null ? roundingParams : RoundingParams.asCircle();
		hierarchy.setRoundingParams(roundingParams);
		setHierarchy(hierarchy);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Draws the image and, if enabled, a circular border around it.
	 */
	protected void drawWithBorder(Canvas canvas) {
		super.onDraw(canvas);
		if (borderVisible){
			// Both centre coordinates come from half the width, and the radius is inset by half
			// the border width so the whole stroke stays inside the view; e.g. width 100 and
			// border 4 give centre (50,50) and radius 48, so the stroke spans 46 to 50.
			int radius = getWidth() >> 1;
			canvas.drawCircle(radius, radius, radius - (borderWidth >> 1), borderPaint);
		}
	}
	
	public void showBorderColor(String colorStr,int borderWidth){		

		borderVisible=true;
		// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
		// IllegalArgumentException for a string it cannot parse.
		borderPaint.setColor(Color.parseColor(colorStr));
		borderPaint.setStrokeWidth(borderWidth);
		this.borderWidth=borderWidth;
	}
}
