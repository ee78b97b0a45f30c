/*
 * Stand-in for the iCare band SDK (com.icaretech.band), which no registry reached here serves.
 * A band a scan saw. The vendor's advertisement layout is not known here; this stand-in takes the
 * serial number as the text of the manufacturer-specific data (AD type 0xFF) after its two-byte
 * company id, and "" when there is none.
 */
package com.icaretech.band.model;

import android.bluetooth.BluetoothDevice;

import java.nio.charset.StandardCharsets;

public class ICTDeviceScanBean {
    private final BluetoothDevice device;
    private final String serialNumber;

    public ICTDeviceScanBean(BluetoothDevice device, byte[] scanRecord) {
        this.device = device;
        this.serialNumber = serialFrom(scanRecord);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceName() {
        return device.getName();
    }

    public String getMacAddress() {
        return device.getAddress();
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    private static String serialFrom(byte[] record) {
        if (record == null) {
            return "";
        }
        int i = 0;
        while (i < record.length) {
            int length = record[i] & 0xFF;
            if (length == 0 || i + length >= record.length) {
                break;
            }
            if ((record[i + 1] & 0xFF) == 0xFF && length > 3) {
                return new String(record, i + 4, length - 3, StandardCharsets.US_ASCII).trim();
            }
            i += length + 1;
        }
        return "";
    }
}
