package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.g.WristScanResult;
import com.android.mltcode.blecorelib.scan.DeviceScanResult;

public interface WristScannerListener {

    enum ScannerStatus {
        SCANNING, SCANS_COMPLETION
    }

    void onScanSuccess(WristScanResult result);

    /**
     * The scanner's results reach onScanSuccess(WristScanResult) as WristScanResult.
     */
    default void onScanSuccess(DeviceScanResult result) {
        onScanSuccess(new WristScanResult(result));
    }

    void onScanFailure(String message);

    void onScannerStatus(ScannerStatus status);
}
