package com.zalvelio.sportwatch.ble.callback;

/**
 * Progress of a file download, delivered on the main thread.
 */
public interface ProgressCallback {

    void onStart();

    void onEnd(boolean isSuccess);

    void onProgress(int rate);
}
