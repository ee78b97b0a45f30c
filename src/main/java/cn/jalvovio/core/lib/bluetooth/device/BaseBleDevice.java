package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DeviceConfig;

/**
 * The other name of BaseBluetoothDevice, which part of the drivers extend.
 */
public abstract class BaseBleDevice extends BaseBluetoothDevice {

    public BaseBleDevice(Context context) {
        super(context);
    }

    public BaseBleDevice(Context context, DeviceConfig bleClient) {
        super(context, bleClient);
    }
}
