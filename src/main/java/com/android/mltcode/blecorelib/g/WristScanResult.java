package com.android.mltcode.blecorelib.g;

import android.bluetooth.BluetoothDevice;

import com.android.mltcode.blecorelib.manager.BleManager2;
import com.android.mltcode.blecorelib.scan.DeviceScanResult;

/**
 * DeviceScanResult as apps see it: a is the device, b the RSSI, c the auto-connect flag. connect()
 * uses the values these fields hold at that moment.
 */
public class WristScanResult extends DeviceScanResult {

    public BluetoothDevice a;

    public int b;

    public boolean c;

    public WristScanResult(DeviceScanResult result) {
        super(result.device, result.rssi, BleManager2.getBleDevice(), result.scanRecord, result.autoConnect);
        a = device;
        b = rssi;
        c = autoConnect;
    }

    @Override
    public boolean connect() {
        device = a;
        rssi = b;
        autoConnect = c;
        return super.connect();
    }
}
