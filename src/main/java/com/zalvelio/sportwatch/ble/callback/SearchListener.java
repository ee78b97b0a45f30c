package com.zalvelio.sportwatch.ble.callback;

/**
 * state: 0 search started, 1 device found (result set), 2 search ended with results, 3 search
 * ended or cancelled, -2 Bluetooth could not be enabled.
 */
public interface SearchListener {

    void onSearch(int state, BluetoothDeviceSearchResult result);
}
