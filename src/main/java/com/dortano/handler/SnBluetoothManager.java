package com.dortano.handler;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dortano.domain.BloodSugarData;
import com.dortano.domain.BlueToothInfo;
import com.dortano.protocols.ProtocolVersion;

/**
 * SnBluetoothHandler under its other name: the same process-wide meter hub, reached through its
 * single instance.
 */
public class SnBluetoothManager {
    private static SnBluetoothManager instance;

    private final SnBluetoothHandler handler;

    private SnBluetoothManager(SnBluetoothHandler handler) {
        this.handler = handler;
    }

    public static synchronized SnBluetoothManager getBlueToothInstance(Context context) {
        if (instance == null) {
            instance = new SnBluetoothManager(SnBluetoothHandler.getBlueToothInstance(context));
        }
        return instance;
    }

    public void registerReceiveBloodSugarData(com.dortano.callback.BloodSugarDataCallback<BloodSugarData> callback) {
        handler.registerReceiveBloodSugarData(callback);
    }

    public void searchBlueToothDevice(com.dortano.callback.SearchCallback<BlueToothInfo> callback) {
        handler.searchBlueToothDevice(callback);
    }

    public void connectBlueTooth(BluetoothDevice device, com.dortano.callback.ConnectCallback callback, ProtocolVersion protocolVersion) {
        handler.connectBlueTooth(device, callback, protocolVersion);
    }

    public void cancelSearch() {
        handler.cancelSearch();
    }

    public void disconnectDevice() {
        handler.disconnectDevice();
    }

    public boolean isConnected() {
        return handler.isConnected();
    }

    public boolean isDisconnecting() {
        return handler.isDisconnecting();
    }

    public boolean isIdleState() {
        return handler.isIdleState();
    }

    public boolean isSearching() {
        return handler.isSearching();
    }

    public boolean isUnSupport() {
        return handler.isUnSupport();
    }
}
