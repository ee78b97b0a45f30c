/*
 * Stand-in for the Sharkey band SDK (com.watchdata.sharkey.sdk), which no registry reached here serves.
 * Told the connection status: 1 connected, 2 waiting for the user to tap the band, 0 failed or
 * disconnected.
 */
package com.watchdata.sharkey.sdk.api.conn;

public interface ISharkeyConnListener {
    void connStatus(int status);
}
