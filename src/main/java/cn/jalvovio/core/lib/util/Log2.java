/*
 * Hands each message with its tag straight to android.util.Log at debug, info or error level.
 */
package cn.jalvovio.core.lib.util;

import android.util.Log;

/**
 * The SDK's log.
 */
public class Log2 {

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
