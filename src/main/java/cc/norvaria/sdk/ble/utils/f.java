package cc.norvaria.sdk.ble.utils;

import android.bluetooth.BluetoothDevice;

/**
 * A garment found by CoreConnectManger.searchDevice.
 */
public class f {
    private final BluetoothDevice device;

    public f(BluetoothDevice device) {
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
