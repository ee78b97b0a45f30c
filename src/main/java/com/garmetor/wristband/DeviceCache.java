/*
 * Stores the last connected band's name, address and version in a private preferences file. Each
 * getter returns null until a value has been stored. prefs needs WristbandApplication.init to have
 * run, since the file comes from the application it stores.
 */
package com.garmetor.wristband;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmetor.wristband.bean.DeviceInfo2;

/**
 * 最近连接的手环：名称、地址与固件版本
 */
public class DeviceCache {
    private static final String PREFS = "wristband_device_cache";
    private static final String KEY_NAME = "name";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_VERSION = "version";

    private static SharedPreferences prefs() {
        return WristbandApplication.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void cacheLastConnectDevice(DeviceInfo2 info) {
        // apply writes to disk in the background, but later reads in this process see the new
        // values at once.
        prefs().edit()
                .putString(KEY_NAME, info.getName())
                .putString(KEY_ADDRESS, info.getAddress())
                .putString(KEY_VERSION, info.getVersion())
                .apply();
    }

    public static String getCacheLastConnectDeviceName() {
        return prefs().getString(KEY_NAME, null);
    }

    public static String getCacheLastConnectDeviceAddress() {
        return prefs().getString(KEY_ADDRESS, null);
    }

    public static String getCacheLastConnectDeviceVersion() {
        return prefs().getString(KEY_VERSION, null);
    }
}
