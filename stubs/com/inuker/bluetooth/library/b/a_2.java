// Stand-in for com.inuker.bluetooth.library.b.a_2, the logger of the obfuscated BLE client
// library the watch SDK was built on; the library is not served here.
package com.inuker.bluetooth.library.b;

import android.util.Log;

/**
 * The client library's log switch and info output.
 */
public class a_2 {

    private static boolean debug;

    public static void setDebug(boolean debug) {
        a_2.debug = debug;
    }

    public static void i(String msg) {
        if (debug) {
            Log.i("BleClient", msg);
        }
    }
}
