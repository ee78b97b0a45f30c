package com.zalvelio.sportwatch.ble.util;

import android.util.Log;

/**
 * Logcat output of the SDK, written only in debug mode.
 */
public class BleLog {

    private static boolean debugMode;

    public static void setDebugMode(boolean debugMode) {
        BleLog.debugMode = debugMode;
    }

    public static void log(String tag, String msg) {
        if (debugMode) {
            Log.i(tag, msg);
        }
    }
}
