/*
 * Stand-in for the Sharkey band SDK (com.watchdata.sharkey.sdk), which no registry reached here serves.
 * Told of each band a scan sees, except those whose addresses exceptMac() lists.
 */
package com.watchdata.sharkey.sdk.api.conn;

import com.watchdata.sharkey.sdk.Sharkey;

import java.util.List;

public interface IScanListener {
    List<String> exceptMac();

    void onScan(Sharkey sharkey, int pairType);
}
