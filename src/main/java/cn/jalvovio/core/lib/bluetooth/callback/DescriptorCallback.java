package cn.jalvovio.core.lib.bluetooth.callback;

import android.bluetooth.BluetoothGattDescriptor;

import cn.jalvovio.core.lib.bluetooth.exception.BleException;

/**
 * Result of a descriptor request made through the BleConnector.
 */
public interface DescriptorCallback {

    void onSuccess(BluetoothGattDescriptor descriptor);

    void onFailure(BleException exception);
}
