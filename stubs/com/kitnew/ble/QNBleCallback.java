/*
 * Stand-in for the QN scale SDK (com.kitnew.ble), which no registry reached here serves.
 * Told of one scale connection: its state and the measurements the scale sends.
 */
package com.kitnew.ble;

import java.util.List;

public interface QNBleCallback extends QNResultCallback {
    void onConnectStart(QNBleDevice device);

    void onConnected(QNBleDevice device);

    void onDisconnected(QNBleDevice device);

    void onReceivedStoreData(QNBleDevice device, List<QNData> list);

    void onReceivedData(QNBleDevice device, QNData data);

    void onUnsteadyWeight(QNBleDevice device, float weight);

    void onDeviceModelUpdate(QNBleDevice device);
}
