/*
 * Opens the back camera once camera permission is held, and ties its life to the preview surface.
 * Destroying the surface releases the camera, and recreating it opens the camera again. Decoded
 * text comes back to the main thread, where the done flag lets only the first result reach
 * onScanned, which always finishes the screen.
 */
package com.seltavik.jkehrvip.modules.me.devices.scan;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.base.PermissionCallback;
import com.seltavik.jkehrvip.modules.me.devices.adddevices.AddDeviceActivity;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.tbruyelle.rxpermissions2.Permission;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫一扫：reads a QR code from the camera's preview. Started for a result with "scan" 3, it
 * answers 1 with the "etk_url" when the code is an address, else 3 with the "device_no" it
 * holds. Otherwise it goes on to add the devices the code names (AddDeviceActivity).
 */
public class ScanActivity extends BaseActivity<BaseView, BasePresenter<BaseView>> implements SurfaceHolder.Callback {
    /**
     * Value of the "scan" extra that selects the answer-by-result mode; it shares the number 3
     * with RESULT_DEVICE_NO but is only compared with the extra.
     */
    private static final int SCAN_BIND = 3;
    private static final int RESULT_ETK = 1;
    private static final int RESULT_DEVICE_NO = 3;

    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SurfaceHolder holder;
    private Camera camera;
    private int scan;
    /**
     * decoding is true while a frame is being decoded; done turns true with the first text found
     * and never resets, so all later frames are ignored.
     */
    private boolean decoding;
    private boolean done;
    /**
     * Set when surfaceDestroyed released the camera, so the next surfaceCreated opens the camera
     * again instead of only restarting the preview.
     */
    private boolean cameraReleased;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initView() {
        initTitleBar(null, "扫一扫", null);
        // Any value but 3, including the default 0 when the extra is absent, leads to the
        // add-device path.
        scan = getIntent().getIntExtra("scan", 0);
        SurfaceView preview = findViewById(R.id.sv_scan);
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void loadData() {
        requestPermissions(new PermissionCallback() {
            @Override
            public void permissionGranted(Permission permission) {
                openCamera();
            }

            @Override
            public void permissionDenied(Permission permission) {
                // A plain denial ends the screen; a permanent one leaves it open behind the
                // settings dialog, with no camera.
                showMessage("需要相机权限才能扫码");
                finish();
            }

            @Override
            public void permissionPermanentDenied(Permission permission) {
                showAppSettingsDialog("提示", "为了您能够扫码，请在设置界面打开相机权限", "授权", null);
            }

            @Override
            public void permissionHad() {
                openCamera();
            }
        }, Manifest.permission.CAMERA);
    }

    private void openCamera() {
        try {
            // Camera.open() returns null when there is no back camera and throws when the camera
            // can't be reached; both cases end in the same message.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            showMessage("无法打开相机");
            return;
        }
        // Rotates only what is displayed; frames still arrive in the sensor's orientation, and
        // that is what decode gets.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this::onPreviewFrame);
        startPreview();
    }

    /** The preview runs once both the camera and the surface are there. */
    private void startPreview() {
        // If permission comes before the surface exists, openCamera returns here and
        // surfaceCreated starts the preview later.
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            showMessage("无法打开相机");
        }
    }

    /** One frame is decoded at a time, off the main thread; frames that come meanwhile are skipped. */
    private void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (decoding || done) {
            return;
        }
        decoding = true;
        // The frame size is read here rather than in the decoder task, so the decoder never
        // touches the camera, which may be released meanwhile.
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        decoder.execute(() -> {
            String text = decode(data, width, height);
            mainHandler.post(() -> {
                decoding = false;
                if (text != null && !done) {
                    done = true;
                    onScanned(text);
                }
            });
        });
    }

    /** The text of the QR code in a preview frame (NV21: its first width*height bytes are the luminance), or null. */
    private static String decode(byte[] data, int width, int height) {
        // The crop covers the whole frame and is not mirrored; a 640x480 preview, for example,
        // uses the first 307200 bytes of data.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // A frame without a readable code gives null, and the next frame tries again.
            return null;
        }
    }

    private void onScanned(String text) {
        if (scan == SCAN_BIND) {
            Intent result = new Intent();
            if (text.startsWith("http://") || text.startsWith("https://")) {
                result.putExtra("etk_url", text);
                setResult(RESULT_ETK, result);
            } else {
                result.putExtra("device_no", text);
                setResult(RESULT_DEVICE_NO, result);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("SCAN_RESULT", text);
            ActivityUtils.startActivity(this, AddDeviceActivity.class, bundle, true);
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (cameraReleased) {
            cameraReleased = false;
            openCamera();
        } else {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        if (camera != null) {
            // Preview and callback are stopped before release, so no frame arrives for a released
            // camera.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            cameraReleased = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Needed when the screen goes away while the surface still exists; shutdownNow then stops
        // the decoder thread.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        decoder.shutdownNow();
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "扫一扫";
    }
}
