/*
 * Stand-in for the xtremeprog BLE SDK (com.xtremeprog.sdk.ble), which no registry reached here serves.
 * What BleService does for its clients; results come back as the broadcasts BleService names.
 */
package com.xtremeprog.sdk.ble;

import java.util.List;

public interface IBle {
    boolean adapterEnabled();

    void startScan();

    void stopScan();

    boolean requestConnect(String address);

    void disconnect(String address);

    List<BleGattService> getServices(String address);

    boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic);

    boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic);

    boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark);
}
