package com.android.mltcode.blecorelib.config;

import android.content.Context;

import com.android.mltcode.blecorelib.manager.BleManager2;

/**
 * Sets the library up for the app: the band object gets the application context.
 */
public class AppConfig {

    public AppConfig(Context context) {
        BleManager2.getBleDevice().initBleDevice(context);
    }
}
