/*
 * Thin static wrappers that pass a tag and message straight to Android's Log at debug, info or
 * error level.
 */
package com.android.mltcode.blecorelib.util;

import android.util.Log;

/**
 * Logcat output of the library.
 */
public class BleLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
