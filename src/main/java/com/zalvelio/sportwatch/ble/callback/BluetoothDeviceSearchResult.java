package com.zalvelio.sportwatch.ble.callback;

import android.bluetooth.BluetoothDevice;

/**
 * A watch seen by the search. name is the name shown to the user, which may differ from the
 * advertised device name.
 */
public class BluetoothDeviceSearchResult {

    private BluetoothDevice device;

    private String name;

    private int rssi;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
