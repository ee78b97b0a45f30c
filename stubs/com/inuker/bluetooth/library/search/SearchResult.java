// Stand-in for com.inuker.bluetooth.library.search.SearchResult of the obfuscated BLE client
// library the watch SDK was built on; the library is not served here.
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

/**
 * A device seen by a search.
 */
public class SearchResult {

    private final BluetoothDevice device;

    public SearchResult(BluetoothDevice device) {
        this.device = device;
    }

    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }
}
