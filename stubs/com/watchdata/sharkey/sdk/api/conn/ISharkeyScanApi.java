/*
 * Stand-in for the Sharkey band SDK (com.watchdata.sharkey.sdk), which no registry reached here serves.
 * Scanning for bands.
 */
package com.watchdata.sharkey.sdk.api.conn;

public interface ISharkeyScanApi {
    void scan(IScanListener listener);

    void stopScan();
}
