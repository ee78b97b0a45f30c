/*
 * Stand-in for the QN scale SDK (com.kitnew.ble), which no registry reached here serves.
 * The SDK's log, written to Android's log while DEBUG is set.
 */
package com.kitnew.ble.utils;

import android.util.Log;

public class QNLog {
    public static boolean DEBUG = false;

    public static void log(String msg) {
        log("QNLog", msg);
    }

    public static void log(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }
}
