/*
 * Stand-in for the Mio BLE SDK (com.mioglobal.android.ble.sdk), which no registry reached here
 * serves. Scans with Android's Bluetooth LE scan for the given number of seconds and hands out
 * one MioDeviceConnection per device address. The advertisement fields beyond name and address
 * (device UID, device string, DFU type) are not known here and are reported as null.
 */
package com.mioglobal.android.ble.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MioDeviceManager {
    public interface MioDeviceScanCallback {
        void OnBluetoothClosed_MIO();

        void OnDeviceFound_MIO(String name, String address, String deviceUID, String device, String dfuType, int rssi);

        void OnScanCompleted_MIO();
    }

    private static MioDeviceManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, MioDeviceConnection> connections = new HashMap<>();
    private MioDeviceScanCallback scanCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            StopDeviceScan_MIO();
        }
    };

    public static synchronized MioDeviceManager GetMioDeviceManager_MIO() {
        if (instance == null) {
            instance = new MioDeviceManager();
        }
        return instance;
    }

    public void SetMioDeviceScanCallback_MIO(MioDeviceScanCallback callback) {
        this.scanCallback = callback;
    }

    /**
     * Scans for seconds seconds (scanType is the device family; all are reported here), then
     * stops and reports OnScanCompleted_MIO. With Bluetooth off, reports OnBluetoothClosed_MIO.
     */
    public synchronized void StartDeviceScan_MIO(Context context, int scanType, int seconds) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            if (scanCallback != null) {
                scanCallback.OnBluetoothClosed_MIO();
            }
            return;
        }
        if (leScanCallback != null) {
            adapter.stopLeScan(leScanCallback);
        }
        handler.removeCallbacks(scanTimeout);
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (scanCallback != null) {
                    scanCallback.OnDeviceFound_MIO(device.getName(), device.getAddress(), null, null, null, rssi);
                }
            }
        };
        adapter.startLeScan(leScanCallback);
        handler.postDelayed(scanTimeout, seconds * 1000L);
    }

    public synchronized void StopDeviceScan_MIO() {
        handler.removeCallbacks(scanTimeout);
        if (leScanCallback == null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
        leScanCallback = null;
        if (scanCallback != null) {
            scanCallback.OnScanCompleted_MIO();
        }
    }

    public void enableBluetooth(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
    }

    public synchronized MioDeviceConnection GetMioDeviceConnection_MIO(String name, String address) {
        MioDeviceConnection connection = connections.get(address);
        if (connection == null) {
            connection = new MioDeviceConnection(name, address);
            connections.put(address, connection);
        }
        return connection;
    }
}
