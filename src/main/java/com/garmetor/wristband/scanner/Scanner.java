package com.garmetor.wristband.scanner;

import android.support.annotation.ac;

import cn.imengya.bluetoothle.scanner.DeviceFilter;
import cn.imengya.bluetoothle.scanner.ScannerListener;

public interface Scanner {

    /**
     * Both overloads register a listener; removal is keyed only by the listener, with or without a
     * DeviceFilter.
     */
    void addScannerListener(ScannerListener listener, DeviceFilter deviceFilter);

    void addScannerListener(ScannerListener listener);

    void removeScannerListener(ScannerListener listener);

    @ac boolean start(ScannerListener listener);

    @ac boolean start();

    @ac void stop();

    boolean isScanning();

    boolean isSupport();

    void setScanPeriods(int periods);

}
