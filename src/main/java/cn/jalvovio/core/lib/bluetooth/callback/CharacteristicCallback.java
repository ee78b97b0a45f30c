package cn.jalvovio.core.lib.bluetooth.callback;

import android.bluetooth.BluetoothGattCharacteristic;

import cn.jalvovio.core.lib.bluetooth.exception.BleException;

/**
 * Result of a characteristic request made through the BleConnector. For a notification or an
 * indication, onSuccess runs once for every value the device sends.
 */
public interface CharacteristicCallback {

    void onSuccess(BluetoothGattCharacteristic characteristic);

    void onFailure(BleException exception);
}
