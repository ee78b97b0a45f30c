/*
 * Stand-in for the Hcoor scale SDK (com.hcoor.sdk), which no registry reached here serves.
 * Told of a scan run by BluetoothScanService.
 */
package com.hcoor.sdk.bt;

import android.bluetooth.BluetoothDevice;

public interface InnerScanListener {
    void scanDevice(BluetoothDevice device);

    /** device is the last device seen, or null. */
    void scanFinished(BluetoothDevice device);

    void scanStart();
}
