/*
 * Receives each scanned device that passed the scanner's name filter.
 */
package com.melrenia.zhbraceletsdk.a;

import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;

public interface ScanListener {
    void onScan(BleDeviceWrapper device);
}
