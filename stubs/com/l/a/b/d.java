// Stand-in for the scan callback of the obfuscated BLE library (com.l.a) that the ECG card SDK is
// built on; the library is not served by any registry reached here.
package com.l.a.b;

import com.l.a.a.a_2;

public interface d {
    void onScanCanceled();

    void onScanStopped();

    void onDeviceFound(a_2 device);
}
