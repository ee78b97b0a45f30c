/*
 * Declares a BLE device manager lifecycle: set up with a Context and listener, later released,
 * with access to its device and to wrist scanning.
 */
package com.android.mltcode.blecorelib.manager;

import android.content.Context;

import com.android.mltcode.blecorelib.listener.InitializeListener;
import com.android.mltcode.blecorelib.listener.WristScannerListener;
import com.android.mltcode.blecorelib.scan.ScanFilter;

public interface BleDeviceManager {

    void initialize(Context context, InitializeListener listener);

    void release(Context context);

    IBleDevice getBleDevice();

    void startWristScanner(WristScannerListener scannerListener);

    /**
     * Same as the overload above, but limited by the given ScanFilter.
     */
    void startWristScanner(ScanFilter filter, WristScannerListener scannerListener);

    void stopWristScanner();
}
