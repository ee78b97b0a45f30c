// Stand-in for com.inuker.bluetooth.library.model.BleGattService of the obfuscated BLE client
// library the watch SDK was built on; the library is not served here.
package com.inuker.bluetooth.library.model;

import java.util.UUID;

/**
 * One service a connected device offers.
 */
public class BleGattService {

    private final UUID uuid;

    public BleGattService(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
