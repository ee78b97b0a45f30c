/*
 * Draws a live ECG-style trace over a millimetre grid on a SurfaceView. Samples arrive through
 * addEcgData into a synchronized list. startDrawWave starts a thread that calls drawFrame again
 * and again while drawing is true. drawFrame locks a region from native doSomething4 and passes
 * the canvas to native doSomething3. abcd1 paints the grid; abcd2 takes samples from the queue
 * into wavePath. drawFrame does nothing until surfaceCreated sets surfaceReady, and stopDrawWave
 * ends the loop, which then repaints an empty grid.
 */
package com.torvolio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torvolio.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ECG 波形视图
 */
public class EcgRealTimeView extends SurfaceView implements SurfaceHolder.Callback {
    @Keep
    private int abc_3;//view高
    /**
     * In abcd2 each drawn point removes pointSpace samples from the queue, so with 2 only every
     * other sample is drawn.
     */
    @Keep
    private int pointSpace = 1;//两个采样点之间传入数组的间隔
    @Keep
    private float abc_d = 0;//当前波形绘制到的 x 坐标
    @Keep
    private float abc_1;
    @Keep
    private float abc_2;//相邻采样点之间的 x 间距
    // 待绘制数据
    private List<Float> pendingSamples = Collections.synchronizedList(new ArrayList<Float>());
    // 线程循环标志
    private boolean drawing = false;

    // 底层变量 ----可通过配置文件设置
    private int defaultWaveColor = Color.parseColor("#333333");//波形颜色
    private int defaultThinGridColor = Color.parseColor("#559e9e9e");//背景颜色
    private int defaultBoldGridColor = Color.parseColor("#559e9e9e");//背景颜色
    /**
     * Converted from 1 dp at field set-up, whereas the grid defaults of 1 and 2 below are used as
     * raw pixels.
     */
    private float defaultWaveWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());//画笔宽度，默认为1dp
    private float defaultThinGridWidth = 1;//画笔宽度
    private float defaultBoldGridWidth = 2;//画笔宽度
    private int viewWidth;

    private Paint wavePaint;
    private Paint thinHorizontalPaint;
    private Paint boldHorizontalPaint;
    private Paint thinVerticalPaint;
    private Paint boldVerticalPaint;

    private Path wavePath = new Path();//路径
    private Canvas drawCanvas;
    private Rect drawRect;
    private int waveColor;
    private float waveWidth;
    private int thinGridColor;//背景颜色
    private float thinGridWidth;//画笔宽度
    private int boldGridColor;//背景颜色
    private float boldGridWidth;//画笔宽度

    /**
     * After drawing turns false, leftover samples are dropped and the surface is repainted white
     * with the grid; if lockCanvas returns null, the exception from drawColor is caught and
     * nothing is posted.
     */
    private Runnable drawLoop = () -> {
        while (drawing) {
            drawFrame();
        }
        pendingSamples.clear();
        Canvas canvas = null;
        try {
            canvas = getHolder().lockCanvas(null);
            canvas.drawColor(Color.WHITE);
            abcd1(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    };

    public EcgRealTimeView(Context context) {
        this(context, null);
    }

    public EcgRealTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each attribute falls back to its default field when it is absent from the layout;
        // getDimension yields pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.EcgRealTimeView);
        waveColor = typedArray.getColor(AppResources.Styleable.EcgRealTimeView_ecg_wave_color, defaultWaveColor);
        thinGridColor = typedArray.getColor(AppResources.Styleable.EcgRealTimeView_ecg_wave_bg_thin_color, defaultThinGridColor);
        boldGridColor = typedArray.getColor(AppResources.Styleable.EcgRealTimeView_ecg_wave_bg_bold_color, defaultBoldGridColor);
        waveWidth = typedArray.getDimension(AppResources.Styleable.EcgRealTimeView_ecg_wave_width, defaultWaveWidth);
        thinGridWidth = typedArray.getDimension(AppResources.Styleable.EcgRealTimeView_ecg_wave_thin_width, defaultThinGridWidth);
        boldGridWidth = typedArray.getDimension(AppResources.Styleable.EcgRealTimeView_ecg_wave_bold_width, defaultBoldGridWidth);
        typedArray.recycle();

        // Must run after the attributes are read, because the paints copy waveColor, the grid
        // colors and the widths.
        setupPaints();
        initSurface();
        setKeepScreenOn(true);
    }

    private void initSurface() {
        getHolder().addCallback(this);
        drawRect = new Rect();
        // Called with this while the view is still being built, before any surface exists.
        doSomething2(this);
    }

    public static native void doSomething2(EcgRealTimeView view);

    public static native void doSomething3(EcgRealTimeView view, Canvas canvas);

    public static native int[] doSomething4(EcgRealTimeView view);

    public static native float doSomething6(EcgRealTimeView view, float value);

    public static native int doSomething1(int arraySize);

    /**
     * A null sample becomes 0, which is the vertical middle once abcd2 has translated the canvas.
     */
    private float valueToPixel(Float value) {
        if (value == null) {
            return 0;
        } else {
            return doSomething6(this, value);
        }
    }

    /**
     * addAll on the synchronized list takes the same lock as the block in abcd2, so a batch is
     * never seen half added.
     */
    public void addEcgData(List<Float> list) {
        pendingSamples.addAll(list);
    }

    public void addEcgData(float point) {
        pendingSamples.add(point);
    }

    public void setUpside(boolean isUpside) {
    }

    /**
     * 初始化网格背景 view
     *
     * @param canvas 画布
     */
    @Keep
    private void abcd1(final Canvas canvas) {
        // 绘制背景图
        canvas.drawColor(Color.parseColor("#ffffff"));

        // 绘制矩形方格
        int width = viewWidth;
        int height = abc_3;
        // Horizontal lines are spaced by mm2pxX and vertical lines by mm2pxY; at 254 dpi, 1 mm is
        // 10 px, and every fifth line is bold, which gives 5 mm major squares.
        int spaceColumn = (int) mm2pxX(1);
        int spaceLine = (int) mm2pxY(1);
        int i = 0;

        // Downward lines start at the middle with index 0, so the centre line is bold.
        int lineShort = getMeasuredHeight() / 2;// 线短
        for (int y = lineShort; y < height; y += spaceColumn) {
            canvas.drawLine(0, y, width, y, i % 5 == 0 ? boldHorizontalPaint : thinHorizontalPaint);// 画线
            i++;
        }
        int h = getMeasuredHeight() / 2;
        int j = 0;
        for (int y = h; y > 0; y -= spaceColumn) {//x轴上半部分的横线
            // Index 0 is the centre line already drawn by the first loop, so it is skipped here.
            if (j != 0) {
                canvas.drawLine(0, y, width, y, j % 5 == 0 ? boldHorizontalPaint : thinHorizontalPaint);// 画线
            }
            j++;
        }
        int column = 0;
        for (int x = 0; x < width; x += spaceLine) {
            canvas.drawLine(x, 0, x, height, column % 5 == 0 ? boldVerticalPaint : thinVerticalPaint);// 画线
            column++;
        }
    }

    @Keep
    private void abcd2(Canvas canvas) {
        // Moves y=0 to half the view height, so sample values are drawn as offsets from the
        // centre.
        canvas.translate(0, abc_3 * 0.5f);
        float y;
        synchronized (pendingSamples) {
            int canvasWidth = pendingSamples.size();
            // The native call chooses how many points this call advances, based on the queue size.
            pointsToDraw = doSomething1(canvasWidth);
            try {
                // Real samples are drawn only when the queue holds a full batch; otherwise the
                // sweep still moves by pointsToDraw steps along the baseline. With pointsToDraw 3,
                // pointSpace 1 and 2 queued samples, a flat segment is drawn and both samples stay
                // queued.
                if (canvasWidth > 0 && canvasWidth >= pointsToDraw * pointSpace) {
                    for (int i = 0; i < pointsToDraw; i++) {
                        float x = abc_d + abc_2;
                        // Reads the head sample, then removes pointSpace entries, so the samples
                        // in between are discarded.
                        y = valueToPixel(pendingSamples.get(0));
                        for (int p = 0; p < pointSpace; p++) {
                            pendingSamples.remove(0);
                        }
                        wavePath.lineTo(x, y);
                        lastY = y;
                        abc_d = x;
                    }
                } else {
                    for (int i = 0; i < pointsToDraw; i++) {
                        abc_d += abc_2;
                        wavePath.lineTo(abc_d, 0);
                        lastY = 0;
                    }
                }
                // Wraps once x passes the width plus 40 steps plus 6 px: a width of 1080 with a 2
                // px step wraps past 1166. reset also clears the moveTo, so the next lineTo starts
                // from the path origin.
                if (abc_d > viewWidth + abc_2 * (200 / 5) + 6) {//若超过绘制区域，则重置，从左边重新开始绘制
                    abc_d = 0;
                    wavePath.moveTo(abc_d, lastY);
                    wavePath.reset();
                }
                canvas.drawPath(wavePath, wavePaint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createPaints() {
        thinHorizontalPaint = new Paint();
        boldHorizontalPaint = new Paint();
        thinVerticalPaint = new Paint();
        boldVerticalPaint = new Paint();
        wavePaint = new Paint();
    }

    private void configureHorizontalGrid() {
        thinHorizontalPaint.setColor(thinGridColor);//背景颜色
        thinHorizontalPaint.setStrokeJoin(Paint.Join.ROUND);//结合处为圆弧
        thinHorizontalPaint.setStrokeWidth(thinGridWidth);//画笔宽度

        boldHorizontalPaint.setColor(boldGridColor);//背景颜色
        boldHorizontalPaint.setStrokeJoin(Paint.Join.ROUND);//结合处为圆弧
        boldHorizontalPaint.setStrokeWidth(boldGridWidth);//画笔宽度
    }

    private void configureVerticalGrid() {
        thinVerticalPaint.setColor(thinGridColor);//背景颜色
        thinVerticalPaint.setStrokeJoin(Paint.Join.ROUND);//结合处为圆弧
        thinVerticalPaint.setStrokeWidth(thinGridWidth);//画笔宽度

        boldVerticalPaint.setColor(boldGridColor);//背景颜色
        boldVerticalPaint.setStrokeJoin(Paint.Join.ROUND);//结合处为圆弧
        boldVerticalPaint.setStrokeWidth(boldGridWidth);//画笔宽度
    }

    private void configureWavePaint() {
        wavePaint.setColor(waveColor);//画笔颜色
        wavePaint.setStrokeJoin(Paint.Join.ROUND);//结合处为圆弧
        wavePaint.setAntiAlias(true);//设置反锯齿
        wavePaint.setDither(true);
        wavePaint.setStyle(Paint.Style.STROKE);//设置仅描边
        wavePaint.setStrokeCap(Paint.Cap.ROUND);//设置两边为半圆弧
        wavePaint.setStrokeWidth(waveWidth);//画笔宽度
    }

    /**
     * The paints must exist before the configure methods set them up.
     */
    private void setupPaints() {
        createPaints();

        configureHorizontalGrid();

        configureVerticalGrid();

        configureWavePaint();
    }

    private boolean surfaceReady;
    private int pointsToDraw;
    private float lastY;

    private void drawFrame() {
        if (!surfaceReady) return;
        // The lock uses the rectangle from the previous frame; the one returned by doSomething4 is
        // applied only to the next lock, and it must hold at least four values.
        drawCanvas = getHolder().lockCanvas(drawRect);
        int[] dirtyRect = doSomething4(this);
        drawRect.set(dirtyRect[0], dirtyRect[1], dirtyRect[2], dirtyRect[3]);
        if (drawCanvas == null) return;
        doSomething3(this, drawCanvas);
        getHolder().unlockCanvasAndPost(drawCanvas);
    }

    public void cleanWave() {
        wavePath.reset();
        abc_d = 0;
    }

    public boolean isRunning() {
        return drawing;
    }

    /**
     * Each call starts a new thread running drawLoop.
     */
    public void startDrawWave() {
        drawing = true;
        new Thread(drawLoop).start();
    }

    public void stopDrawWave() {
        pendingSamples.clear();
        abc_d = -5;
        cleanWave();
        // drawLoop checks drawing only between frames, so the current frame finishes before the
        // loop ends and repaints the grid.
        drawing = false;
    }

    /**
     * COMPLEX_UNIT_MM scales by the horizontal density xdpi.
     */
    public float mm2pxX(float mmValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mmValue, getResources().getDisplayMetrics());
    }

    public float mm2pxY(float mmValue) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 毫米转英寸后乘以 ydpi
        return mmValue * dm.ydpi * 0.03937008f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;

        abc_3 = h;

        // Starts the last trace height at half the view height.
        lastY = abc_3 / 2;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();//防止部分设备上黑屏
        abcd1(canvas);
        holder.unlockCanvasAndPost(canvas);
        // Set only after the first grid paint, so drawFrame cannot lock the surface before that
        // paint is posted.
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    static {
        // Runs when the class is loaded, before any constructor, so the native methods are bound
        // before initSurface calls doSomething2; if the library is missing, loading fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("ecgview");
    }

}
