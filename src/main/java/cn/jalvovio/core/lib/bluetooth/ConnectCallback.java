package cn.jalvovio.core.lib.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import cn.jalvovio.core.lib.bluetooth.exception.BleException;

/**
 * Outcome of a connect. DeviceConfig calls onConnectSuccess when the link is up,
 * onServicesDiscovered (inherited from BluetoothGattCallback) when discovery ends, and
 * onConnectFailure when the attempt fails or the link drops later.
 */
public abstract class ConnectCallback extends BluetoothGattCallback {

    public abstract void onConnectSuccess(BluetoothGatt gatt, int status);

    public abstract void onConnectFailure(BleException exception);
}
