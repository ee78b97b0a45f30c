/*
 * Accepts only scan results whose advertised service UUID list contains one fixed UUID.
 */
package com.android.mltcode.blecorelib.scan;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;

import com.android.mltcode.blecorelib.log.BleLog;

import java.util.List;

public class ServiceUuidFilter implements ScanFilter {
    @Override
    public boolean accept(DeviceScanResult bluetoothDevice) {
        // Before Lollipop the record is a raw byte array that is not parsed here, so every result
        // is accepted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //lanya uuid filter
            if(bluetoothDevice.scanRecord==null){
                return false;
            }
            // A raw byte array fails this check and is rejected.
            if (!(bluetoothDevice.scanRecord instanceof ScanRecord)){
                return false;
            }

            ScanRecord scanRecord = (ScanRecord) bluetoothDevice.scanRecord;
            List<ParcelUuid> uuidSet = scanRecord.getServiceUuids();
            // getServiceUuids is null when the advertisement lists no service UUIDs.
            if(uuidSet == null) {
                return false;
            }
            if (uuidSet.contains(ParcelUuid.fromString("0000fba0-0000-1000-8000-00805f9b34fb"))) {
                BleLog.d("BluetoothDeviceUUIDFilter", "contains!!!!!!!!!!!");
                return  true;
            }
            return false;
        }

        return true;
    }
}
