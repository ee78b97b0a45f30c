package com.landicorp.update.core;

/**
 * Outcome of a firmware update: progress 0..1, success, or an error code.
 */
public interface UpdateCallback {

    void onProgress(float progress);

    void onSuccess();

    void onError(int code);
}
