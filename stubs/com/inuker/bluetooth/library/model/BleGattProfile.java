// Stand-in for com.inuker.bluetooth.library.model.BleGattProfile of the obfuscated BLE client
// library the watch SDK was built on; the library is not served here.
package com.inuker.bluetooth.library.model;

import java.util.List;

/**
 * The services of a connected device, as service discovery found them.
 */
public class BleGattProfile {

    private final List<BleGattService> services;

    public BleGattProfile(List<BleGattService> services) {
        this.services = services;
    }

    public List<BleGattService> getServices() {
        return services;
    }
}
