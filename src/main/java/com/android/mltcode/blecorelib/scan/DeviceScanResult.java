/*
 * Holds one scan hit (device, signal strength, advertising record and auto-connect flag) and
 * passes connect and disconnect to the IBleDevice given at construction. Equality and hash code
 * both use the device address, so a HashSet keeps one result per address across repeated scans.
 */
package com.android.mltcode.blecorelib.scan;

import android.bluetooth.BluetoothDevice;

import com.android.mltcode.blecorelib.manager.IBleDevice;

public class DeviceScanResult {
    public BluetoothDevice device;
    public int rssi;
    public boolean autoConnect;
    /**
     * A ScanRecord on Lollipop and later, or the raw advertising byte array before that; it may be
     * null.
     */
    public Object scanRecord;
    private IBleDevice bleDevice;

    public DeviceScanResult(BluetoothDevice device, int rssi,IBleDevice bleDevice, Object scanRecord, boolean autoConnect) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.autoConnect = autoConnect;
        this.bleDevice = bleDevice;
    }

    /**
     * True means the request was handed on, not that a connection exists; with no bleDevice it
     * returns false.
     */
    public boolean connect(){
        if(bleDevice!=null) {
            bleDevice.connect(device);
            return true;
        }
        return false;
    }

    public boolean disconnect(){
        if(bleDevice!=null) {
            bleDevice.disconnect();
            return true;
        }
        return false;
    }

    /**
     * Compares its address with a DeviceScanResult's device address; any other object falls back
     * to identity.
     */
    public static class AddressKey{
        public String address;

        @Override
        public boolean equals(Object object) {
            if (object instanceof DeviceScanResult){
                DeviceScanResult b = (DeviceScanResult)object;
                return this.address.equals(b.device.getAddress());
            } else {
                return super.equals(object);
            }
        }
    }
    /**
     * Both results need a non-null device, since the addresses are read directly.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof DeviceScanResult){
            DeviceScanResult b = (DeviceScanResult)object;
            return this.device.getAddress().equals(b.device.getAddress());
        } else {
            return super.equals(object);
        }
    }

    @Override
    public int hashCode() {
        // A null device hashes to 0; otherwise the address hash, which matches equals.
        return device != null ? device.getAddress().hashCode() : 0;
    }
}
