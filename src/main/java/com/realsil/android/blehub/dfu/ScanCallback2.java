/*
 * Receives LE scan results while the DFU service searches for its update target. It reads a device
 * address from bytes 25 to 30 of each advertising record, formats it as colon-separated hex, and
 * compares it with the service's deviceAddress. A match, or a device named BeeTgt, becomes the
 * target. Scanning is then stopped, and threads waiting on scanLock are woken.
 */
package com.realsil.android.blehub.dfu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.Arrays;

class ScanCallback2 implements BluetoothAdapter.LeScanCallback {
    final DfuService service;

    ScanCallback2(DfuService service) {
        this.service = service;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Results delivered after scanning has stopped are ignored.
        if (!this.service.isScanning) {
            Log.e(DfuService.TAG, "is already stop the le scan, do not do anything");
        } else if (scanRecord.length < 31) {
            Log.e(DfuService.TAG, "the scan data is not right, do nothing");
        } else {
            Log.d(DfuService.TAG, "onLeScan() - scanRecord data is : " + Arrays.toString(scanRecord));
            byte[] tmpAddress = new byte[6];
            System.arraycopy(scanRecord, 25, tmpAddress, 0, 6);
            char[] tmpAddress2 = DfuService.Bytes2HexString(tmpAddress).toCharArray();
            // Format the 6 address bytes as XX:XX:XX:XX:XX:XX
            char[] manufacturerDataAddress = new char[17];
            int size = 0;
            // Positions 2, 5, 8, 11 and 14 get ':', and the other twelve positions take hex
            // characters in order, so a 12-character hex string fills the array exactly.
            for (int i = 0; i < 17; i++) {
                if ((i + 1) % 3 == 0) {
                    manufacturerDataAddress[i] = ':';
                } else {
                    manufacturerDataAddress[i] = tmpAddress2[size];
                    size++;
                }
            }
            Log.d(DfuService.TAG, "onLeScan() -  mDeviceAddress = " + this.service.deviceAddress + " manufacturerDataAddress = " + String.valueOf(manufacturerDataAddress));
            Log.d(DfuService.TAG, "onLeScan() - name = " + device.getName());
            // Only the parsed address is upper-cased, so deviceAddress must already be upper case
            // to match.
            if (String.valueOf(manufacturerDataAddress).toUpperCase().equals(this.service.deviceAddress) || "BeeTgt".equals(device.getName())) {
                this.service.targetDeviceName = device.getName();
                // The target address is the device's own Bluetooth address, not the address parsed
                // from the record.
                this.service.targetDeviceAddress = device.getAddress();
                if (this.service.isScanning) {
                    this.service.scanLeDevice(false);
                }
                Log.d(DfuService.TAG, "onLeScan() - get BeeTgt device:" + this.service.targetDeviceAddress);
                // The flag is set while holding scanLock, so a thread that checks it under the
                // same lock and then waits cannot miss this notifyAll.
                synchronized (this.service.scanLock) {
                    this.service.isScanTheDevice = true;
                    this.service.scanLock.notifyAll();
                }
            }
        }
    }
}
