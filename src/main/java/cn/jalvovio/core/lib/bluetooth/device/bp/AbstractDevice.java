package cn.jalvovio.core.lib.bluetooth.device.bp;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.device.BaseBleDevice;

/**
 * Base of the drivers of serial (SPP) devices: they have no GATT characteristics, so the GATT
 * operations do nothing and parse has no result; readings arrive through the driver's own link.
 */
public abstract class AbstractDevice extends BaseBleDevice {

    public AbstractDevice(Context context) {
        super(context);
    }

    public AbstractDevice(Context context, DeviceConfig bleClient) {
        super(context, bleClient);
    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        this.deviceCallback = callback;
    }

    @Override
    public String parse(int styleType, String data) {
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback callback) {
    }

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] data) {
    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {
    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] data) {
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {
    }
}
