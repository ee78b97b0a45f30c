package com.android.mltcode.blecorelib.g;

import android.bluetooth.BluetoothDevice;

import com.android.mltcode.blecorelib.manager.BleManager2;
import com.android.mltcode.blecorelib.scan.DeviceScanResult;

/**
 * DeviceScanResult as apps see it: wristDevice is the device, wristRssi the RSSI, wristAutoConnect
 * the auto-connect flag. connect() uses the values these fields hold at that moment.
 */
public class WristScanResult extends DeviceScanResult {

    public BluetoothDevice wristDevice;

    public int wristRssi;

    public boolean wristAutoConnect;

    public WristScanResult(DeviceScanResult result) {
        super(result.device, result.rssi, BleManager2.getBleDevice(), result.scanRecord, result.autoConnect);
        wristDevice = device;
        wristRssi = rssi;
        wristAutoConnect = autoConnect;
    }

    @Override
    public boolean connect() {
        device = wristDevice;
        rssi = wristRssi;
        autoConnect = wristAutoConnect;
        return super.connect();
    }
}
