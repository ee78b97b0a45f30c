/*
 * Stand-in for the QN scale SDK (com.kitnew.ble), which no registry reached here serves.
 * Scans with Android's Bluetooth LE scan and connects through Android's GATT, telling the
 * callbacks what Android reports. The vendor's measurement format is not known here, so
 * measurements come in through receiveData(mac, data), which a run or test calls with what the
 * scale sent; they reach the callback of the connection to that scale.
 */
package com.kitnew.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QNBleApi {
    private final Context context;
    private String appId;
    private int weightUnit;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private final Map<String, Connection> connections = new HashMap<>();

    QNBleApi(Context context) {
        this.context = context;
    }

    /**
     * The app id is the vendor's licence, checked by its server, which can't be had here: like a
     * licence server that can't be reached, the stand-in refuses every id (code 1).
     */
    public void initSDK(String appId, boolean debug, QNResultCallback callback) {
        this.appId = appId;
        if (callback != null) {
            callback.onCompete(1);
        }
    }

    public void setWeightUnit(int unit) {
        this.weightUnit = unit;
    }

    public synchronized boolean isScanning() {
        return leScanCallback != null;
    }

    /**
     * Reports every device whose name contains deviceName and whose address equals mac (either
     * may be null to match all). Code 0 when the scan started, 1 when there is no adapter or it
     * refused.
     */
    public synchronized void startLeScan(final String deviceName, final String mac, final QNBleScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || leScanCallback != null) {
            callback.onCompete(1);
            return;
        }
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (deviceName != null && (device.getName() == null || !device.getName().contains(deviceName))) {
                    return;
                }
                if (mac != null && !mac.equals(device.getAddress())) {
                    return;
                }
                callback.onScan(new QNBleDevice(device));
            }
        };
        boolean started = adapter.startLeScan(leScanCallback);
        if (!started) {
            leScanCallback = null;
        }
        callback.onCompete(started ? 0 : 1);
    }

    public synchronized void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && leScanCallback != null) {
            adapter.stopLeScan(leScanCallback);
        }
        leScanCallback = null;
    }

    /**
     * Stops the scan and connects. Asked again for a scale it already has a connection to, it
     * keeps that connection and only takes the new callback.
     */
    public void connectDevice(final QNBleDevice device, String userId, int height, int gender, Date birthday,
            final QNBleCallback callback) {
        stopScan();
        synchronized (connections) {
            Connection existing = connections.get(device.getMac());
            if (existing != null) {
                existing.callback = callback;
                callback.onCompete(0);
                return;
            }
        }
        callback.onConnectStart(device);
        Connection connection = new Connection(device, new QNUser(userId, height, gender, birthday), callback);
        synchronized (connections) {
            connections.put(device.getMac(), connection);
        }
        final Connection c = connection;
        connection.gatt = device.getDevice().connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    c.callback.onConnected(device);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    synchronized (connections) {
                        if (connections.get(device.getMac()) == c) {
                            connections.remove(device.getMac());
                        }
                    }
                    gatt.close();
                    c.callback.onDisconnected(device);
                }
            }
        });
        callback.onCompete(connection.gatt != null ? 0 : 1);
    }

    public void disconnectDevice(String mac) {
        Connection connection;
        synchronized (connections) {
            connection = connections.remove(mac);
        }
        if (connection != null && connection.gatt != null) {
            connection.gatt.disconnect();
            connection.gatt.close();
        }
    }

    public void disconnectAll() {
        List<String> macs;
        synchronized (connections) {
            macs = new ArrayList<>(connections.keySet());
        }
        for (String mac : macs) {
            disconnectDevice(mac);
        }
    }

    /**
     * Hands a measurement from the scale at mac to its connection's callback; false when no
     * connection to that scale is open.
     */
    public boolean receiveData(String mac, QNData data) {
        Connection connection;
        synchronized (connections) {
            connection = connections.get(mac);
        }
        if (connection == null) {
            return false;
        }
        connection.callback.onReceivedData(connection.device, data);
        return true;
    }

    private static class Connection {
        final QNBleDevice device;
        final QNUser user;
        volatile QNBleCallback callback;
        BluetoothGatt gatt;

        Connection(QNBleDevice device, QNUser user, QNBleCallback callback) {
            this.device = device;
            this.user = user;
            this.callback = callback;
        }
    }
}
