/*
 * Gives apps a single entry point to the band library. A lazily created shared instance forwards
 * setup, release and device access to the band object held by BleManager2, and forwards scan start
 * and stop to the shared BleScanner. The band object is set up with the context only after
 * initialize finds a Bluetooth adapter. The listener hears of a failure only when no adapter
 * exists.
 */
package com.android.mltcode.blecorelib.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.android.mltcode.blecorelib.listener.InitializeListener;
import com.android.mltcode.blecorelib.listener.WristScannerListener;
import com.android.mltcode.blecorelib.scan.BleScanner;
import com.android.mltcode.blecorelib.scan.ScanFilter;

/**
 * The library's entry point: sets up the band object and runs the scanner.
 */
public class BleDeviceManagerImpl implements BleDeviceManager {

    private static BleDeviceManagerImpl instance;

    /**
     * The instance is made on the first call, and the method is synchronized so two threads cannot
     * each create one.
     */
    public static synchronized BleDeviceManagerImpl getInstance() {
        if (instance == null) {
            instance = new BleDeviceManagerImpl();
        }
        return instance;
    }

    /**
     * Fails when the phone has no Bluetooth adapter.
     */
    @Override
    public void initialize(Context context, InitializeListener listener) {
        // Without an adapter the band object is never set up, so the method reports the failure
        // and returns before the success callback.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            listener.onInitializeFailure("Bluetooth is not supported");
            return;
        }
        BleManager2.getBleDevice().initBleDevice(context);
        listener.onInitializeSuccess();
    }

    @Override
    public void release(Context context) {
        BleManager2.getBleDevice().disconnect();
    }

    @Override
    public IBleDevice getBleDevice() {
        return BleManager2.getBleDevice();
    }

    @Override
    public void startWristScanner(WristScannerListener scannerListener) {
        // Passes a null filter to the two-argument form.
        startWristScanner(null, scannerListener);
    }

    @Override
    public void startWristScanner(ScanFilter filter, WristScannerListener scannerListener) {
        BleScanner.getInstance().startScan2(filter, scannerListener);
    }

    @Override
    public void stopWristScanner() {
        BleScanner.getInstance().stopScan2();
    }
}
