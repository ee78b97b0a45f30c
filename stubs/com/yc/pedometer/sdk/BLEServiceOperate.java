/*
 * Stand-in for the pedometer band SDK (com.yc.pedometer), which no registry reached here serves.
 * Scans with Android's Bluetooth LE scan and connects through the BluetoothLeService it holds,
 * which is ready from the start (so no service-started status is sent).
 */
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;

public class BLEServiceOperate {
    private static BLEServiceOperate instance;

    private final Context context;
    private final BluetoothLeService service;
    private DeviceScanInterfacer scanListener;
    private ServiceStatusCallback statusCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;

    private BLEServiceOperate(Context context) {
        this.context = context;
        this.service = new BluetoothLeService(context);
    }

    public static synchronized BLEServiceOperate getInstance(Context context) {
        if (instance == null) {
            instance = new BLEServiceOperate(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isSupportBle4_0() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter() != null;
    }

    public void setDeviceScanListener(DeviceScanInterfacer listener) {
        this.scanListener = listener;
    }

    public void setServiceStatusCallback(ServiceStatusCallback callback) {
        this.statusCallback = callback;
    }

    public BluetoothLeService getBleService() {
        return service;
    }

    public synchronized void startLeScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || leScanCallback != null) {
            return;
        }
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                DeviceScanInterfacer l = scanListener;
                if (l != null) {
                    l.LeScanCallback(device, rssi);
                }
            }
        };
        adapter.startLeScan(leScanCallback);
    }

    public synchronized void stopLeScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && leScanCallback != null) {
            adapter.stopLeScan(leScanCallback);
        }
        leScanCallback = null;
    }

    public boolean connect(String mac) {
        return service.connect(mac);
    }

    public void disConnect() {
        service.disconnect();
    }
}
