package com.landicorp.android.landibandb3sdk.interfaces;

/**
 * Progress (0..1) and outcome of a firmware update.
 */
public interface LDUpdateFirmwareListener {

    void updateProgress(float progress);

    void updateComplete();

    void updateError(int code);
}
