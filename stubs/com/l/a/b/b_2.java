// Stand-in for the connect callback of the obfuscated BLE library (com.l.a) that the ECG card SDK
// is built on; the library is not served by any registry reached here.
package com.l.a.b;

public interface b_2 {
    void onConnectSuccess();

    void onDisconnect();

    void onConnectFaild();
}
