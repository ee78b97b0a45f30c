package com.evmero.protocol.c.a;

/**
 * Bluetooth on (true) or off (false) on the phone.
 */
public interface b_2 {

    void onBluetoothStateChanged(boolean openOrClosed);
}
