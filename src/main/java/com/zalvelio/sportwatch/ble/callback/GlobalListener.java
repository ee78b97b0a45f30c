package com.zalvelio.sportwatch.ble.callback;

/**
 * Link state: status 0 when the watch is connected and ready for commands, -1 when the link failed
 * or was closed.
 */
public interface GlobalListener {

    void onConnect(int status, BluetoothDeviceSearchResult result);
}
