/*
 * Adds nothing to DonghaBluetoothDevice: its one constructor passes the context and configuration
 * straight to the parent.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DeviceConfig;

/**
 * The name BleDeviceManager uses for DonghaBluetoothDevice.
 */
public class SportBandDevice extends DonghaBluetoothDevice {

    public SportBandDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
    }
}
