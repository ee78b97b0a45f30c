/*
 * Stand-in for the Sharkey band SDK (com.watchdata.sharkey.sdk), which no registry reached here serves.
 * The SDK's parts.
 */
package com.watchdata.sharkey.sdk;

import com.watchdata.sharkey.sdk.api.comm.ISharkeyCommApi;
import com.watchdata.sharkey.sdk.api.conn.ISharkeyConnApi;
import com.watchdata.sharkey.sdk.api.conn.ISharkeyScanApi;
import com.watchdata.sharkey.sdk.api.pedo.ISharkeyPedoApi;
import com.watchdata.sharkey.sdk.api.sleep.ISharkeySleepApi;

public interface ISharkeyFunc {
    ISharkeyConnApi conn();

    ISharkeyScanApi scan();

    ISharkeyCommApi comm();

    ISharkeyPedoApi pedo();

    ISharkeySleepApi sleep();
}
