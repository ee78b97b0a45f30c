/*
 * Stand-in for the xtremeprog BLE SDK (com.xtremeprog.sdk.ble), which no registry reached here serves.
 * Wraps one of Android's GATT services.
 */
package com.xtremeprog.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleGattService {
    private final BluetoothGattService service;

    public BleGattService(BluetoothGattService service) {
        this.service = service;
    }

    public UUID getUuid() {
        return service.getUuid();
    }

    public List<BleGattCharacteristic> getCharacteristics() {
        List<BleGattCharacteristic> list = new ArrayList<>();
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            list.add(new BleGattCharacteristic(c));
        }
        return list;
    }
}
