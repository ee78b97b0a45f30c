/*
 * Adds nothing to EvmeroLinkDevice: its one constructor passes the context and configuration
 * straight to the parent.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DeviceConfig;

/**
 * The name BleDeviceManager uses for EvmeroLinkDevice.
 */
public class WatchBluetoothDevice extends EvmeroLinkDevice {

    public WatchBluetoothDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
    }
}
