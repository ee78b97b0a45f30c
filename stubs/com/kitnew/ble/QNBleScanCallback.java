/*
 * Stand-in for the QN scale SDK (com.kitnew.ble), which no registry reached here serves.
 * Told of each scale a scan sees.
 */
package com.kitnew.ble;

public interface QNBleScanCallback extends QNResultCallback {
    void onScan(QNBleDevice device);
}
