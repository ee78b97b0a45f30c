/*
 * Scan callback that waits for one device with a given MAC address. Each scan result is compared
 * case-insensitively with the target. On the first match the scan is stopped through ScanManager
 * and onDeviceFound is called. The timeout is handed to the TimedLeScanCallback constructor.
 */
package cn.jalvovio.core.lib.bluetooth.scan;

import android.bluetooth.BluetoothDevice;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MacScanCallback extends TimedLeScanCallback {
    
    /**
     * Once set, later results are ignored, including any that arrive before stopScan takes effect.
     */
    private AtomicBoolean found = new AtomicBoolean(false);
    
    private String mac;

    public MacScanCallback(String mac, long timeoutMillis) {
        super(timeoutMillis);
        this.mac = mac;
        // The null check runs only after the superclass constructor has finished.
        if (mac == null) {
            throw new IllegalArgumentException("start scan, mac can not be null!");
        }
    }

    public abstract void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (found.get())
            return;
        if (mac.equalsIgnoreCase(device.getAddress())) {
            found.set(true);
            // The scan is stopped before the device is reported.
            ScanManager.stopScan(this);
            onDeviceFound(device, rssi, scanRecord);
        }
    }

}
