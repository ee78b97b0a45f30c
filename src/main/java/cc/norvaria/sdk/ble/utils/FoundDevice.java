/*
 * Wraps a scanned BluetoothDevice. CoreConnectManger compares getMacAddress values to list each
 * garment once, and connectDevice passes getDevice to the GATT manager.
 */
package cc.norvaria.sdk.ble.utils;

import android.bluetooth.BluetoothDevice;

/**
 * A garment found by CoreConnectManger.searchDevice.
 */
public class FoundDevice {
    private final BluetoothDevice device;

    public FoundDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceName() {
        return device.getName();
    }

    public String getMacAddress() {
        return device.getAddress();
    }
}
