package com.android.mltcode.blecorelib.g;

import com.android.mltcode.blecorelib.manager.BleManager2;
import com.android.mltcode.blecorelib.scan.DeviceScanResult;

/**
 * DeviceScanResult as apps see it, bound to the band's device; apps read and set its device, rssi
 * and autoConnect before connect().
 */
public class WristScanResult extends DeviceScanResult {

    public WristScanResult(DeviceScanResult result) {
        super(result.device, result.rssi, BleManager2.getBleDevice(), result.scanRecord, result.autoConnect);
    }
}
