package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.g.c_2;
import com.android.mltcode.blecorelib.scan.DeviceScanResult;

public interface WristScannerListener {

    enum ScannerStatus {
        SCANNING, SCANS_COMPLETION
    }

    void onScanSuccess(c_2 result);

    /**
     * The scanner's results reach onScanSuccess(c_2) as c_2.
     */
    default void onScanSuccess(DeviceScanResult result) {
        onScanSuccess(new c_2(result));
    }

    void onScanFailure(String message);

    void onScannerStatus(ScannerStatus status);
}
