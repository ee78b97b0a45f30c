/*
 * Adds nothing to LakalaBandDevice: its one constructor passes the context and configuration
 * straight to the parent.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DeviceConfig;

/**
 * The name BleDeviceManager uses for LakalaBandDevice.
 */
public class SmartBandDevice extends LakalaBandDevice {

    public SmartBandDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
    }
}
