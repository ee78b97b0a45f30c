/*
 * Stand-in for the Sharkey band SDK (com.watchdata.sharkey.sdk), which no registry reached here serves.
 * A band a scan saw. Only the name and address are known from the advertisement here; the pair
 * type, serial number, type and version are not, and stay empty (pair type PAIR_TYPE_NONE).
 */
package com.watchdata.sharkey.sdk;

import android.bluetooth.BluetoothDevice;

public class Sharkey {
    public static final int PAIR_TYPE_NONE = 0;
    public static final int PAIR_TYPE_NUMCODE = 1;

    private final BluetoothDevice device;

    public Sharkey(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }

    public int getPairType() {
        return PAIR_TYPE_NONE;
    }

    public String getSerNum() {
        return null;
    }

    public String getType() {
        return null;
    }

    public String getTypeName() {
        return null;
    }

    public String getVersion() {
        return null;
    }
}
