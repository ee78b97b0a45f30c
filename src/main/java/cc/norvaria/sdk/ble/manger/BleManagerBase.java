/*
 * Declares what CoreConnectManger drives on its single garment connection: connecting in BOND or
 * CONNECT mode, tearing down, retargeting to another device, and the read, write and
 * channel-switch commands. The shown caller creates a BleGattManager as this type.
 */
package cc.norvaria.sdk.ble.manger;

import android.bluetooth.BluetoothDevice;

import cc.norvaria.sdk.ble.utils.DeviceInfo;

/**
 * What CoreConnectManger asks of a connection to one garment.
 */
public abstract class BleManagerBase {

    public abstract void connect(CoreConnectManger.ConnectType connectType);

    public abstract void disconnect();

    public abstract void closeThread();

    /**
     * CoreConnectManger passes a fresh DeviceInfo here whenever it reuses an existing manager for
     * another garment.
     */
    public abstract void updateDevice(BluetoothDevice bluetoothDevice, DeviceInfo deviceInfo);

    public abstract void deviceReName(String name);

    public abstract void fetchCoreMode();

    public abstract void fetchPowerLevel();

    public abstract void getMuscleDetails();

    public abstract void startOta();

    public abstract void switchDataChannel(boolean enable);

    public abstract void switchEcgChannel(boolean enable);

    public abstract void switchMeasureChannel(boolean enable);

    public abstract void testReadCmd(short command);

    public abstract void testWriteCmd(short command, byte[] data);
}
