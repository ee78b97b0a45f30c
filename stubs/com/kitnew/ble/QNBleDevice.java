/*
 * Stand-in for the QN scale SDK (com.kitnew.ble), which no registry reached here serves.
 * A scale seen by a scan. The model is not known from the advertisement here and stays null;
 * the device state is 1 (switched on) for a scale that is advertising.
 */
package com.kitnew.ble;

import android.bluetooth.BluetoothDevice;

public class QNBleDevice {
    private final BluetoothDevice device;

    public QNBleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceName() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }

    public String getModel() {
        return null;
    }

    public int getDeviceState() {
        return 1;
    }
}
