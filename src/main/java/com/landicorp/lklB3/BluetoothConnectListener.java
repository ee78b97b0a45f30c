package com.landicorp.lklB3;

/**
 * Outcome of connecting to the band: isConnect true with code 1 once the link is up; false with
 * the failure code otherwise.
 */
public interface BluetoothConnectListener {

    void isConnected(boolean isConnect, int code);
}
