package com.android.mltcode.blecorelib.listener;

/**
 * Progress of a firmware update sent through OtaFirmwareData; percent runs 0..100.
 */
public interface FirmwareCallback {

    void start();

    void onProgress(float percent);

    void finish();

    void fail(String message);
}
