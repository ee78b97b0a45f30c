/*
 * Draws one ECG strip on a fixed 276 by 401 px area: first a grey grid whose every fifth row line
 * is solid and the others dashed, then the samples as a black polyline. Sizes are fixed in
 * initSizes from the 10 px grid unit. Samples are spaced by the width divided by the expected
 * sample count and scaled vertically around the mid-line by the configured maximum.
 */
package cn.jalvovio.core.lib.bluetooth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电波
 */
public class ECGView extends SurfaceView {
    //数据参数值
    private int ecgDataMax = 2;//心电值最大值
    private float ecgDataSize=500;//心电值个数

    private final String gridColor = "#888888";//网格颜色
    private float gridUnit = 10;//每个网格 小格尺寸
    private int gridCols =6;
    private int gridRows = 41;
    private int originX = 0;//原点x
    private int viewWidth;//布局宽
    private int viewHeight;//布局高
    private float centerY;//Y轴中点
    private float xScale;//X轴每个点的间隔
    private List<Float> dataPoints = new ArrayList<>();//数据
    public ECGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(Color.WHITE);
        initSizes();
    }

    public ECGView(Context context) {
        super(context);
        this.setBackgroundColor(Color.WHITE);
        initSizes();
    }

    //缩放Y值
    private float scaleY(float ecgValue) {
        // Turns a sample into a pixel offset from the mid-line: with max 2 and centerY 200, a
        // value of 1 gives 100 and is drawn at y 100, and negative values fall below the middle; a
        // max of 0 makes the offset infinite.
        return ecgValue / ecgDataMax * centerY;
    }

    //初始化各个数据值
    private void initSizes() {
        originX = 0;
        gridUnit = 10;
        // The cast binds only to (gridUnit + 1), so this is 11 * 25 + 1 = 276; the height below is
        // 10 * 40 + 1 = 401.
        viewWidth = (int) (gridUnit + 1) * 5 * 5 + 1;//（每个小格宽度+边框线长度1px）*5*5 +边框线
        viewHeight = (int) (gridUnit) * 8 * 5 + 1;//每个小格宽度*8*5 +边框线
        // Integer division of 401 gives 200 before it is widened to float.
        centerY = viewHeight / 2 ;//中点高度
        // With the default 500 samples each step is 276 / 500 = 0.552 px; setEcgDataSize
        // recomputes it.
        xScale=viewWidth / ecgDataSize;//控件宽/数据个数
    }
    //画网格
    private void drawGrid(Canvas canvas) {
        //row
        for (int i = 0; i < gridRows; i++){
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor(gridColor));
            paint.setStrokeWidth(1);
            Path path = new Path();
            path.moveTo(originX, gridUnit * i);
            path.lineTo(viewWidth, gridUnit * i);
            // Rows 0, 5, 10 … 40 stay solid; the others get 1 px dashes with gridUnit-sized gaps.
            if(i % 5 != 0){
                paint.setPathEffect(new DashPathEffect(new float[]{1, gridUnit}, 0));
            }
            canvas.drawPath(path, paint);
        }

        //column
        for (int i = 0; i < gridCols; i++){
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor(gridColor));
            paint.setStrokeWidth(1);
            Path path = new Path();
            // Columns sit every 55 px (0, 55 … 275), which is why the width ends at 276.
            path.moveTo(gridUnit * i * 5 + i * 5, originX);
            path.lineTo(gridUnit * i * 5 + i * 5, viewHeight);
            canvas.drawPath(path, paint);
        }
    }
    //画波动点
    private void drawWave(Canvas canvas) {
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);
        Path path = new Path();
        // Each segment is added as its own move and line pair; fewer than two samples draw
        // nothing, and samples past ecgDataSize run beyond the right edge.
        for (int i = 0; i < dataPoints.size()-1; i++){
            path.moveTo(xScale * i, centerY - scaleY(dataPoints.get(i)));
            path.lineTo(xScale * (i + 1), centerY - scaleY(dataPoints.get(i + 1)));
        }
        canvas.drawPath(path, linePaint);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        drawWave(canvas);
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever the parent allows with the fixed size from initSizes.
        setMeasuredDimension(viewWidth, viewHeight);  // 自定义测量大小
    }
    //设置数据
    public void setData(List<Float> pointsList) {
            // Keeps the caller's list object itself, so later changes to it appear on the next
            // redraw.
            dataPoints = pointsList;
            invalidate();
    }
    //设置最大值 用于缩放Y值
    public void setEcgDataMax(int ecgDataMax) {
        this.ecgDataMax = ecgDataMax;
    }
    //设置点的个数 数据个数
    public void setEcgDataSize(float ecgDataSize) {
        this.ecgDataSize = ecgDataSize;
        // Divides the fixed viewWidth, so the strip stays 276 px wide whatever the count.
        xScale=viewWidth / ecgDataSize;
    }
}
