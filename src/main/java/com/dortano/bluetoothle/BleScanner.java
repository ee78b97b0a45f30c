package com.dortano.bluetoothle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;

import com.dortano.domain.BlueToothInfo;
import com.dortano.handler.ErrorHandler;

import java.util.HashSet;

/**
 * A BLE search of 10 s: 4097 when it starts, 4099 with each device (once), 4100 when it ends.
 */
public class BleScanner {
    private static final long SCAN_PERIOD = 10 * 1000;

    private final Handler handler;
    private final BluetoothAdapter adapter;
    private final HashSet<String> seen = new HashSet<String>();

    public BleScanner(Handler handler, BluetoothAdapter adapter) {
        this.handler = handler;
        this.adapter = adapter;
    }

    public void scan(boolean enable) {
        handler.removeCallbacks(timeout);
        adapter.stopLeScan(scanCallback);
        if (enable) {
            seen.clear();
            adapter.startLeScan(scanCallback);
            handler.postDelayed(timeout, SCAN_PERIOD);
            ErrorHandler.send(4097);
        }
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            adapter.stopLeScan(scanCallback);
            ErrorHandler.send(4100);
        }
    };

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!seen.add(device.getAddress())) {
                        return;
                    }
                    BlueToothInfo info = new BlueToothInfo();
                    info.setDevice(device);
                    info.setRssi(rssi);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgarg", info);
                    ErrorHandler.send(4099, bundle);
                }
            });
        }
    };
}
