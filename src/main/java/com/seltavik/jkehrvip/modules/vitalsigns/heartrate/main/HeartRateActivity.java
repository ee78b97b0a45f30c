/*
 * Measures heart rate with the camera, the torch on and a fingertip over the lens. Each preview
 * frame is reduced to one mean red value, and a drop below the rolling average of the last four
 * frames counts as a beat. About once per second the beat count becomes a beats-per-minute
 * reading, and the screen shows the mean of the last three readings. A tap on the start button
 * asks for camera permission; startMeasure then resets the shared static state and openCamera
 * starts the preview that drives onPreviewFrame. A Handler drives the progress ring, the dialog
 * timeout and filler chart values; when progress reaches 100 the camera is released and the mean
 * of all readings goes to ResultHeartRateActivity.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.heartrate.main;

import android.Manifest;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.PermissionCallback;
import com.seltavik.jkehrvip.modules.vitalsigns.heartrate.measureresult.ResultHeartRateActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.heartrate.widget.CircleProgressBar;
import com.seltavik.jkehrvip.modules.vitalsigns.heartrate.widget.HeartRateDialog;
import com.seltavik.jkehrvip.modules.vitalsigns.heartrate.widget.HeartRateImageProcessor;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.ToastUtils;
import com.seltavik.jkehrvip.widget.FlatButton;
import com.tbruyelle.rxpermissions2.Permission;
import com.txusballesteros.SnakeView;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class HeartRateActivity extends BaseActivity<HeartRateView, HeartRatePresenter> implements HeartRateView {

    @BindView(R.id.cpb_heart_rate)
    CircleProgressBar mCpbHeartRate;
    @BindView(R.id.heart_rate_chart)
    SnakeView heartRateChart;
    @BindView(R.id.iv_heart_icon)
    ImageView mIvHeartIcon;
    @BindView(R.id.tv_heart_rate)
    TextView mTvHeartRate;
    @BindView(R.id.fb_start_measure)
    FlatButton mFbStartMeasure;
    private SurfaceHolder surfaceHolder;
    /**
     * Lets only one frame be processed at a time. It starts true, so frames are dropped until
     * resetMeasurement clears it, and every exit of onPreviewFrame that took the gate sets it back
     * to false.
     */
    private AtomicBoolean frameBusy = new AtomicBoolean(true);
    /**
     * Window sizes: four frame means form the rolling baseline, and three per-second readings form
     * the displayed average.
     */
    private static final int SAMPLE_COUNT = 4;
    private static final int BPM_HISTORY_COUNT = 3;
    /**
     * These fields are static; resetMeasurement clears them, so each measurement starts afresh.
     */
    private static final int[] redSamples = new int[SAMPLE_COUNT];
    private Camera.Parameters cameraParams;
    /**
     * Ring-buffer write positions for redSamples and bpmHistory; each wraps to 0 before writing
     * once it reaches the array length.
     */
    private static int sampleIndex = 0;
    private static int bpmIndex = 0;
    private static final int[] bpmHistory = new int[BPM_HISTORY_COUNT];
    /**
     * Beats seen since lastSampleTime, held as a double so the per-minute division is done in
     * floating point.
     */
    private static double beatCount = 0;
    /**
     * Zero after a reset, so the first elapsed time is measured from the epoch. That gives a rate
     * near zero, which the 30 bpm filter drops, so the first pass only sets the baseline time.
     */
    private static long lastSampleTime = 0;
    /**
     * Class of the previous frame; a beat is counted only on a change from GREEN to RED.
     */
    private static TYPE lastSampleType = TYPE.GREEN;

    /**
     * Progress ring value from 0 to 100, advanced by msgProgress ticks; reaching 100 ends the
     * measurement inside onPreviewFrame.
     */
    private int progress;
    private Handler handler;
    private HeartRateDialog measureDialog;
    private SurfaceView surfaceView;
    //每次测量结束后的心跳数组
    private LinkedList<Integer> bpmList = new LinkedList<>();
    private Camera camera = null;
    private WakeLock wakeLock = null;

    /**
     * Distinct what codes for the three kinds of Handler message.
     */
    private int msgProgress = 0xbb;
    private int msgTimeout = 0xbd;
    private int msgRandomChart = 0xbe;
    private int heartRate = 40;
    private boolean measuring = false;
    /**
     * Set false when a frame shows no finger; the next full second with a finger then restarts the
     * progress ring from 0.
     */
    private boolean fingerDetected = true;

    public enum TYPE {
        GREEN, RED
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Skip this frame if another is still being handled or resetMeasurement has not yet
            // opened the gate.
            if (!frameBusy.compareAndSet(false, true))
                return;

            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            int width = previewSize.width;
            int height = previewSize.height;
            // Reduces the YUV420SP frame to a single mean red value; note that height is passed
            // before width.
            int imgAvg = HeartRateImageProcessor.decodeYUV420SPtoRedAvg(data.clone(), height, width);
            // A mean below 150, or exactly 255, is taken as no finger on the lens: the progress
            // ring is cleared and the whole measurement restarts.
            if (imgAvg == 0 || imgAvg == 255 || imgAvg < 150) {
                ToastUtils.showShortToast("请用手指轻轻盖住摄像头和闪光灯");
                clearProgress();
                mTvHeartRate.setText("0");
                fingerDetected = false;
                resetMeasurement();
                frameBusy.set(false);
                return;
            }
            int averageArrayAvg = 0;
            int averageArrayCnt = 0;
            for (int i = 0; i < redSamples.length; i++) {
                if (redSamples[i] > 0) {
                    averageArrayAvg += redSamples[i];
                    averageArrayCnt++;
                }
            }
            // Averages only the non-zero slots, so a freshly cleared window does not drag the
            // baseline down. With all slots empty the baseline is 0 and the frame is classed
            // GREEN. Example: slots 210, 220, 0, 0 give 215.
            int rollingAverage = (averageArrayCnt > 0) ? (averageArrayAvg / averageArrayCnt) : 0;
            TYPE newType = lastSampleType;
            // Example: a baseline of 215 and a frame of 205 give RED, and if the previous frame
            // was GREEN that counts as one beat. A frame equal to the baseline keeps the previous
            // type.
            if (imgAvg < rollingAverage) {
                newType = TYPE.RED;
                if (newType != lastSampleType) {
                    beatCount++;
                }
            } else if (imgAvg > rollingAverage) {
                newType = TYPE.GREEN;
            }


            // The frame enters the window only after it has been compared, so it never affects its
            // own baseline.
            if (sampleIndex == SAMPLE_COUNT)
                sampleIndex = 0;
            redSamples[sampleIndex] = imgAvg;
            sampleIndex++;

            if (newType != lastSampleType) {
                lastSampleType = newType;
            }

            // When a second has passed since the last sample
            double delta_time = (System.currentTimeMillis() - lastSampleTime) / 1000D;
            // Readings are made at most once per elapsed second, not once per frame.
            if (delta_time >= 1D) {
                if (!fingerDetected) {
                    startProgress();
                }
                fingerDetected = true;
                // Example: 2 beats over 1.25 s give 2 / 1.25 * 60 = 96 bpm.
                int beatsPerMinute = (int) ((beatCount / delta_time) * 60);

                // Filter out values that are too high/low to be heart rate,
                // or unlikely to be heart rate
                if (beatsPerMinute < 30 || beatsPerMinute > 180 || imgAvg < 200) {
                    // A rejected reading still restarts the one-second window and the beat count,
                    // but leaves bpmHistory untouched.
                    lastSampleTime = System.currentTimeMillis();
                    beatCount = 0;
                    frameBusy.set(false);
                    return;
                }

                if (bpmIndex == BPM_HISTORY_COUNT)
                    bpmIndex = 0;
                bpmHistory[bpmIndex] = beatsPerMinute;
                bpmIndex++;

                int avgbpmAvg = 0;
                int avgbpmCnt = 0;
                for (int i = 0; i < bpmHistory.length; i++) {
                    if (bpmHistory[i] > 0) {
                        avgbpmAvg += bpmHistory[i];
                        avgbpmCnt++;
                    }
                }

                // This cannot divide by zero, because the slot just written holds at least 30.
                // Example: a history of 90, 96, 0 shows 93.
                heartRate = avgbpmAvg / avgbpmCnt;
                mTvHeartRate.setText(String.valueOf(heartRate));
                heartRateChart.addValue(heartRate);
                // Every accepted reading is kept in bpmList for the final mean.
                bpmList.add(heartRate);
                lastSampleTime = System.currentTimeMillis();
                beatCount = 0;
            }

            // The ring reaches 100 after about 100 ticks of 100 ms, roughly ten seconds after it
            // starts.
            if (progress >= 100) {
                // The camera is stopped first, which detaches this callback so no further frames
                // arrive.
                stopMeasure();
                int heartRateNum = 0;
                if(bpmList != null && bpmList.size() != 0){
                    for(int i = 0; i< bpmList.size(); i++){
                        heartRateNum += bpmList.get(i);
                    }
                    // Integer mean of all readings. It stays 0 when none was accepted, and then 0
                    // is what the result screen receives.
                    heartRateNum = heartRateNum/bpmList.size();
                    mTvHeartRate.setText("" + heartRateNum);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("HEART_RATE_NUM", heartRateNum);
                // The result screen reads the value under the key HEART_RATE_NUM.
                ActivityUtils.startActivity(HeartRateActivity.this,ResultHeartRateActivity.class,
                        bundle, true);
                finish();
            }

            frameBusy.set(false);
        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The camera may be absent, for example after onPause released it; then nothing is
            // applied.
            if (camera == null)
                return;
            // When no supported size fits, the current preview size is kept.
            Camera.Size size = findPreviewSize(width, height, cameraParams);
            if (size != null)
                cameraParams.setPreviewSize(size.width, size.height);
            camera.setParameters(cameraParams);
            camera.startPreview();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.setPreviewCallback(previewCallback);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    // Picks the smallest supported preview size that fits within the given bounds
    private Size findPreviewSize(int width, int height, Camera.Parameters cameraParams) {
        // Example: within 720x1280, both 640x480 and 320x240 fit, and 320x240 wins as the smaller
        // area. A size larger in either dimension is never chosen, and null means none fit.
        Size previewSize = null;
        for (Size size : cameraParams.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (previewSize != null) {
                    int newArea = size.width * size.height;
                    int oldArea = previewSize.width * previewSize.height;

                    if (newArea >= oldArea)
                        continue;
                }
                previewSize = size;
            }
        }
        return previewSize;
    }


    /* open camera */
    private void requestCameraPermission() {
        // The granted and already-held paths start the same way: reset and dialog first, then the
        // camera.
        requestPermissions(new PermissionCallback() {
            @Override
            public void permissionDenied(Permission permission) {
            }

            @Override
            public void permissionGranted(Permission permission) {
                startMeasure();
                openCamera();
            }

            @Override
            public void permissionHad() {
                startMeasure();
                openCamera();
            }

            @Override
            public void permissionPermanentDenied(Permission permission) {
                showAppSettingsDialog("提示", "为了您能够正常使用我们的服务，请在设置界面打开相机", "授权", null);
            }
        }, Manifest.permission.CAMERA);
    }

    /**
     * Called on each start, on the 2-second timeout and whenever a frame lacks a finger. Reopening
     * frameBusy here is what lets onPreviewFrame run.
     */
    private void resetMeasurement() {
        bpmList.clear();
        heartRateChart.clear();
        Arrays.fill(redSamples, 0);
        Arrays.fill(bpmHistory, 0);
        sampleIndex = bpmIndex = 0;
        beatCount = lastSampleTime = 0;
        lastSampleType = TYPE.GREEN;
        frameBusy.set(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_heart_rate;
    }

    @Override
    protected void initToolbar() {
        setTitleBar(null, "心率测量", null);
    }

    @Override
    protected void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each tick adds 1 and posts the next tick 100 ms later, until progress reaches
                // 100.
                if (msg.what == msgProgress) {
                    if (progress < 100) {
                        progress++;
                        handler.sendEmptyMessageDelayed(msgProgress, 100);
                    } else {
                        handler.removeMessages(msgProgress);
                    }
                    mCpbHeartRate.setProgress(progress);
                } else if (msg.what == msgTimeout) {
                    resetMeasurement();
                    measureDialog.dismiss();
                } else if (msg.what == msgRandomChart) {
                    Random random = new Random();
                    if (measuring) {
                        handler.sendEmptyMessageDelayed(msgRandomChart, 400);
                    }
                    heartRateChart.addValue(random.nextInt(50) + 45);
                }
            }
        };
    }

    /**
     * Resets only the ring's display and its pending ticks; the progress field itself is zeroed
     * later by startProgress.
     */
    public void clearProgress() {
        mCpbHeartRate.setProgress(0);
        if (handler != null) {
            handler.removeMessages(msgProgress);
        }
    }

    void openCamera() {
        // Opens the default camera and turns the preview 90 degrees.
        camera = Camera.open();
        camera.setDisplayOrientation(90);

        // Torch mode is set once on the cached parameters, which are reused on every later open.
        if (cameraParams == null) {
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }

        // The surface, its holder callback and the wake lock are set up only on the first open.
        if (surfaceView == null) {
            surfaceView = (SurfaceView) findViewById(R.id.sv_preview);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(surfaceCallback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        }

        wakeLock.acquire();

        // The preview is started here directly; surfaceChanged later reapplies the parameters with
        // a fitted preview size.
        if (cameraParams != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.setPreviewCallback(previewCallback);
            camera.setParameters(cameraParams);
            camera.startPreview();
        }
    }

    @Override
    public String getPageName() {
        return "心率测量";
    }

    @OnClick(R.id.fb_start_measure)
    public void onFbOnClick() {
        // The permission result, not this click, opens the camera; the screen switches to
        // measuring mode right away.
        requestCameraPermission();
        measuring = true;
        mFbStartMeasure.setVisibility(View.GONE);
        heartRateChart.setVisibility(View.VISIBLE);
        mTvHeartRate.setTextColor(getResources().getColor(R.color.colorPrimary));
        mIvHeartIcon.setImageDrawable(getResources().getDrawable(R.drawable.heart_rate_red));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the same way as stopMeasure: the display and callback are detached before the
        // preview stops and the camera is released.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        if (camera != null) {
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        measuring = false;
        if (handler != null) {
            // Clears all pending ticks, timeouts and chart messages so none of them touches views
            // after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    public void startMeasure() {
        // Order: chart filler, dialog, a 2-second timeout, then a reset that opens the frame gate.
        handler.sendEmptyMessage(msgRandomChart);
        measureDialog = new HeartRateDialog(this);
        measureDialog.show();
        handler.sendEmptyMessageDelayed(msgTimeout, 2000);
        resetMeasurement();
    }

    public void startProgress() {
        // Restarts the ring from 0; onPreviewFrame calls this when a finger returns after being
        // lost.
        progress = 0;
        handler.sendEmptyMessage(msgProgress);
    }

    public void stopMeasure() {
        measuring = false;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        if (camera != null) {
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
