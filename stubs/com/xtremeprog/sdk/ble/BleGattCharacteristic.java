/*
 * Stand-in for the xtremeprog BLE SDK (com.xtremeprog.sdk.ble), which no registry reached here serves.
 * Wraps one of Android's GATT characteristics.
 */
package com.xtremeprog.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public class BleGattCharacteristic {
    private final BluetoothGattCharacteristic characteristic;

    public BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    public BluetoothGattCharacteristic getGattCharacteristic() {
        return characteristic;
    }

    public UUID getUuid() {
        return characteristic.getUuid();
    }

    public int getProperties() {
        return characteristic.getProperties();
    }

    public boolean setValue(byte[] value) {
        return characteristic.setValue(value);
    }
}
