/*
 * Wraps android.util.Log behind one static switch, and the four level methods pass tag and message
 * through unchanged only while it is on.
 */
package io.mega.megablelib;

import android.util.Log;

/**
 * The SDK's log, silent unless the app turns it on with MegaBleClient.setDebugEnable.
 */
class MLog {

    /**
     * Shared by every caller in the process; false until setDebugEnable(true) is called.
     */
    private static boolean debugEnable = false;

    static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    static boolean isDebugEnabled() {
        return debugEnable;
    }

    static void d(String tag, String msg) {
        if (debugEnable) Log.d(tag, msg);
    }

    static void i(String tag, String msg) {
        if (debugEnable) Log.i(tag, msg);
    }

    static void w(String tag, String msg) {
        if (debugEnable) Log.w(tag, msg);
    }

    static void e(String tag, String msg) {
        if (debugEnable) Log.e(tag, msg);
    }
}
