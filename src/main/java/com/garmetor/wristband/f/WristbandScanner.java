/*
 * Runs a timed Bluetooth LE scan and passes each result to the registered listeners, each paired
 * with its own filter. start() gets the scanner from the enabled adapter, begins scanning and
 * posts stopRunnable on the main looper to run after scanPeriods milliseconds. stop() cancels that
 * post, stops the platform scan and calls onStop on every listener. The scanning flag is guarded
 * by the instance monitor, so repeated start or stop calls do nothing. A scan failure reported by
 * the platform also ends in stop().
 */
package com.garmetor.wristband.f;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.garmetor.wristband.scanner.Scanner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.imengya.bluetoothle.scanner.DeviceFilter;
import cn.imengya.bluetoothle.scanner.ScanDeviceWrapper;
import cn.imengya.bluetoothle.scanner.ScannerListener;

/**
 * 手环扫描器：扫描 scanPeriods 毫秒后自动停止，停止时回调 onStop。
 */
public class WristbandScanner implements Scanner {
    private static final int DEFAULT_SCAN_PERIODS = 10 * 1000;
    /**
     * Used when a listener is added with a null filter, so every result reaches that listener.
     */
    private static final DeviceFilter ACCEPT_ALL = new DeviceFilter() {
        @Override
        public boolean accept(ScanDeviceWrapper scanDeviceWrapper) {
            return true;
        }
    };

    private final Context context;
    /**
     * A concurrent map lets listeners be added or removed while scan callbacks iterate it. Adding
     * the same listener again replaces its filter.
     */
    private final Map<ScannerListener, DeviceFilter> listeners = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds before the automatic stop. A change takes effect only at the next start(),
     * because the current delay is already posted.
     */
    private int scanPeriods = DEFAULT_SCAN_PERIODS;
    private boolean scanning;

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Each result is wrapped once and offered to every listener whose filter accepts it.
            ScanDeviceWrapper wrapper = new ScanDeviceWrapper(result.getDevice());
            for (Map.Entry<ScannerListener, DeviceFilter> entry : listeners.entrySet()) {
                if (entry.getValue().accept(wrapper)) {
                    entry.getKey().onScan(wrapper);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            stop();
        }
    };

    public WristbandScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null when the service or adapter is missing or Bluetooth is off. start() reports
     * that as false, and stop() then skips the platform stop call.
     */
    private BluetoothLeScanner leScanner() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    @Override
    public void addScannerListener(ScannerListener listener, DeviceFilter deviceFilter) {
        listeners.put(listener, deviceFilter == null ? ACCEPT_ALL : deviceFilter);
    }

    @Override
    public void addScannerListener(ScannerListener listener) {
        addScannerListener(listener, null);
    }

    @Override
    public void removeScannerListener(ScannerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean start(ScannerListener listener) {
        addScannerListener(listener);
        return start();
    }

    @Override
    public synchronized boolean start() {
        // A scan already running counts as success, and its timer is not extended.
        if (scanning) {
            return true;
        }
        BluetoothLeScanner scanner = leScanner();
        if (scanner == null) {
            return false;
        }
        scanning = true;
        scanner.startScan(scanCallback);
        handler.postDelayed(stopRunnable, scanPeriods);
        return true;
    }

    /**
     * 只在正在扫描时停止并回调 onStop
     */
    @Override
    public void stop() {
        synchronized (this) {
            if (!scanning) {
                return;
            }
            scanning = false;
            // Removing the pending post keeps an earlier scan's timer from cutting short a scan
            // started after this stop.
            handler.removeCallbacks(stopRunnable);
            BluetoothLeScanner scanner = leScanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        }
        // Listeners are called after the synchronized block, so their code runs without holding
        // the scanner's monitor.
        for (ScannerListener listener : listeners.keySet()) {
            listener.onStop();
        }
    }

    @Override
    public synchronized boolean isScanning() {
        return scanning;
    }

    @Override
    public boolean isSupport() {
        // Reports whether the device has BLE hardware, not whether Bluetooth is on; start() checks
        // that separately.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    @Override
    public void setScanPeriods(int periods) {
        this.scanPeriods = periods;
    }
}
