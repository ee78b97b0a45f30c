/*
 * Wraps android.util.Log calls behind a static enabled flag that starts true and is not changed
 * here. Each method returns what Log returns, or 1 when logging is off, and errorWithCause also
 * passes the throwable.
 */
package com.landicorp.protocol;

import android.util.Log;

public class LogUtil2 {
    private static boolean enabled = true;

    public static int debug(String tag, String msg) {
        int i = 1;
        if (enabled) {
            i = Log.d(tag, msg);
        }
        return i;
    }

    public static int errorWithCause(String tag, String msg, Throwable tr) {
        int i = 1;
        if (enabled) {
            i = Log.e(tag, msg, tr);
        }
        return i;
    }

    public static int info(String tag, String msg) {
        int i = 1;
        if (enabled) {
            i = Log.i(tag, msg);
        }
        return i;
    }

    public static int warn(String tag, String msg) {
        int i = 1;
        if (enabled) {
            i = Log.w(tag, msg);
        }
        return i;
    }

    public static int error(String tag, String msg) {
        int i = 1;
        if (enabled) {
            i = Log.e(tag, msg);
        }
        return i;
    }
}
