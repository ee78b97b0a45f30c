// Stand-in for com.inuker.bluetooth.library.connect.c.i, the result callback of the obfuscated
// BLE client library the watch SDK was built on. The library is not served here (its published
// artifact has readable names only), so the SDK's calls go to this stand-in.
package com.inuker.bluetooth.library.connect.c;

/**
 * Result of one operation of the client: code 0 on success, -1 on failure.
 */
public interface i {

    void onResponse(int code);
}
