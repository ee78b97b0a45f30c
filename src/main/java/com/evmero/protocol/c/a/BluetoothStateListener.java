package com.evmero.protocol.c.a;

/**
 * Bluetooth on (true) or off (false) on the phone.
 */
public interface BluetoothStateListener {

    void onBluetoothStateChanged(boolean openOrClosed);
}
