/*
 * Stand-in for the Sharkey band SDK (com.watchdata.sharkey.sdk), which no registry reached here serves.
 * Connecting to a band. handShake, pair and pairConfirm return 0 on success.
 */
package com.watchdata.sharkey.sdk.api.conn;

import com.watchdata.sharkey.sdk.Sharkey;

public interface ISharkeyConnApi {
    int getConnStatus();

    void setConnStatusListener(ISharkeyConnListener listener);

    int handShake(Sharkey sharkey);

    int pair();

    int pairConfirm(String pairCode);

    void connect(Sharkey sharkey);

    void disConnect();
}
