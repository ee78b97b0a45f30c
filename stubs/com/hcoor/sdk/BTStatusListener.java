/*
 * Stand-in for the Hcoor scale SDK (com.hcoor.sdk), which no registry reached here serves.
 * Told of the state of the scale connection.
 */
package com.hcoor.sdk;

public interface BTStatusListener {
    void onConnectFailed();

    void onConnectStart();

    void onConnectSuccess(String name, String address);

    void onConnecting();

    void onDisconnected();

    /** Whether the scale's notify (read) and write channels are ready. */
    void onReadWriteStatus(boolean readReady, boolean writeReady);

    void onScanEnd(boolean found);

    void onScanStart();
}
