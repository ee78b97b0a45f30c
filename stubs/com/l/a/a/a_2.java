// Stand-in for the scan result of the obfuscated BLE library (com.l.a) that the ECG card SDK is
// built on; the library is not served by any registry reached here. It carries the device that a
// scan found.
package com.l.a.a;

import android.bluetooth.BluetoothDevice;

public class a_2 {
    private final BluetoothDevice device;

    public a_2(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
