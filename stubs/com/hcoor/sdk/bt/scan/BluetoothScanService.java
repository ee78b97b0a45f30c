/*
 * Stand-in for the Hcoor scale SDK (com.hcoor.sdk), which no registry reached here serves.
 * Runs Android's Bluetooth LE scan for the scan period set in init (milliseconds; 0 or less
 * means 10 s), restricted to the given service UUIDs when there are any, and tells the listener
 * of each device, then of the end.
 */
package com.hcoor.sdk.bt.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hcoor.sdk.bt.InnerScanListener;

import java.util.UUID;

public class BluetoothScanService {
    private static final long DEFAULT_SCAN_PERIOD = 10 * 1000;
    private static BluetoothScanService instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long scanPeriod = DEFAULT_SCAN_PERIOD;
    private UUID[] serviceUuids;
    private InnerScanListener listener;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private BluetoothDevice lastDevice;

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    public static synchronized BluetoothScanService getInstance() {
        if (instance == null) {
            instance = new BluetoothScanService();
        }
        return instance;
    }

    public synchronized void init(Context context, int scanPeriod, UUID[] serviceUuids, InnerScanListener listener) {
        this.scanPeriod = scanPeriod > 0 ? scanPeriod : DEFAULT_SCAN_PERIOD;
        this.serviceUuids = serviceUuids;
        this.listener = listener;
    }

    public synchronized void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || leScanCallback != null) {
            return;
        }
        lastDevice = null;
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                lastDevice = device;
                if (listener != null) {
                    listener.scanDevice(device);
                }
            }
        };
        boolean started = serviceUuids != null && serviceUuids.length > 0
                ? adapter.startLeScan(serviceUuids, leScanCallback)
                : adapter.startLeScan(leScanCallback);
        if (!started) {
            leScanCallback = null;
            return;
        }
        if (listener != null) {
            listener.scanStart();
        }
        handler.postDelayed(scanTimeout, scanPeriod);
    }

    public synchronized void stopScan() {
        handler.removeCallbacks(scanTimeout);
        if (leScanCallback == null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
        leScanCallback = null;
        if (listener != null) {
            listener.scanFinished(lastDevice);
        }
    }
}
