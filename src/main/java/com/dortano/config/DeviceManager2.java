package com.dortano.config;

import android.bluetooth.BluetoothDevice;

/**
 * The meter being connected or connected.
 */
public class DeviceManager2 {
    private static BluetoothDevice device;
    private static int rssi;
    private static boolean bleDevice;

    public static void setDevice(BluetoothDevice device, int rssi, boolean bleDevice) {
        DeviceManager2.device = device;
        DeviceManager2.rssi = rssi;
        DeviceManager2.bleDevice = bleDevice;
    }

    public static BluetoothDevice getDevice() {
        return device;
    }

    public static boolean isBleDevice() {
        return bleDevice;
    }
}
