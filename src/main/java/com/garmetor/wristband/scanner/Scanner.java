/*
 * Declares Bluetooth LE device scanning: listeners register, optionally with a device filter, and
 * start and stop control a scan whose state isScanning reports.
 */
package com.garmetor.wristband.scanner;

import android.support.annotation.MainThread;

import cn.imengya.bluetoothle.scanner.DeviceFilter;
import cn.imengya.bluetoothle.scanner.ScannerListener;

public interface Scanner {

    void addScannerListener(ScannerListener listener, DeviceFilter deviceFilter);

    void addScannerListener(ScannerListener listener);

    void removeScannerListener(ScannerListener listener);

    /**
     * Both start overloads and stop must run on the main thread.
     */
    @MainThread boolean start(ScannerListener listener);

    @MainThread boolean start();

    @MainThread void stop();

    boolean isScanning();

    boolean isSupport();

    void setScanPeriods(int periods);

}
