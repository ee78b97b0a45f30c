/*
 * Decides for each scan result whether BleScanner passes it on.
 */
package com.android.mltcode.blecorelib.scan;

public interface ScanFilter {

    boolean accept(DeviceScanResult deviceScanResult);
}
