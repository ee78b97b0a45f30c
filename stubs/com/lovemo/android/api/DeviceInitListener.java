/*
 * Stand-in for the MoSDK scale SDK (com.lovemo), which no registry reached here serves.
 * Told whether a scale was set up.
 */
package com.lovemo.android.api;

public interface DeviceInitListener {
    void onDeviceInitFailure();

    void onDeviceInitSuccess();
}
