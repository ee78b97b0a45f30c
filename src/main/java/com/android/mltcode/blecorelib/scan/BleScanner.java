/*
 * Runs a Bluetooth LE scan as a lazily created singleton and hands each found device, wrapped in a
 * DeviceScanResult, to a listener after an optional filter. The constructor picks one callback
 * object by SDK level: a ScanCallback on Lollipop and later, a LeScanCallback before. startScan2
 * and stopScan2 check that type again before calling the matching adapter API. The listener and
 * filter fields are shared with the callbacks, and each startScan2 call replaces them. stopScan2
 * stops the same callback object that startScan2 registered.
 */
package com.android.mltcode.blecorelib.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import com.android.mltcode.blecorelib.log.BleLog;
import com.android.mltcode.blecorelib.listener.WristScannerListener;
import com.android.mltcode.blecorelib.manager.BleManager2;

public class BleScanner {
    private final String logTag = "BLEScanner";
    /**
     * Receives results, failures and status; may be null, and every use checks for that.
     */
    WristScannerListener listener;
    /**
     * Null lets every found device through.
     */
    private ScanFilter filter;
    /**
     * Typed Object so it can hold either callback kind; it is set once in the constructor and
     * reused for every start and stop.
     */
    Object callback;
    private static BleScanner instance;
    private BleScanner() {

        this.callback = isLollipop() ? new ScanCallback() {
            @Override
            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                BleLog.d(logTag, "onScanResult   callbackType=" + callbackType + "  address=" + result.getDevice().getAddress() + "  name=" + result.getDevice().getName());
                BluetoothDevice device = result.getDevice();
                int rssi = result.getRssi();
                BleLog.d(logTag, "onScanResult rssi=" + rssi);
                // The record may be null; it is only logged when present but is passed on in
                // either case, so on this path DeviceScanResult.scanRecord is a ScanRecord or
                // null.
                ScanRecord record = result.getScanRecord();
                if (record != null) {
                    BleLog.d(logTag, "Record advertise flags: 0x" + Integer.toHexString(record.getAdvertiseFlags()));
                    BleLog.d(logTag, "Record Tx power level: " + record.getTxPowerLevel());
                    BleLog.d(logTag, "Record device name: " + record.getDeviceName());
                    BleLog.d(logTag, "Record service UUIDs: " + record.getServiceUuids());
                    BleLog.d(logTag, "Record service data: " + record.getServiceData());
                }

                onDeviceFound(device, record, rssi);
            }

            @Override
            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                BleLog.e(logTag, "onScanFailed errorCode=" + errorCode);
                // Scan failures after a successful start reach the listener only through this
                // call.
                if(listener != null){listener.onScanFailure("scan failed, errorCode=" + errorCode);}
            }
        } : new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                BleLog.d(logTag, "onLeScan   rssi=" + rssi + "  address=" + device.getAddress() + "  name=" + device.getName());
                // On the pre-Lollipop path the raw advertising bytes are passed on unparsed, so
                // scanRecord is a byte array here.
                onDeviceFound(device, scanRecord, rssi);
            }
        };
    }

    public static BleScanner getInstance() {
        if (instance == null) instance = new BleScanner();
        return instance;
    }

    private void onDeviceFound(BluetoothDevice device, Object scanRecord, int rssi) {
        // Results without a device are dropped before any filter or listener sees them.
        if (device == null) return;
        // Each result gets the shared device from BleManager2 so it can connect itself, with
        // autoConnect fixed to false.
        DeviceScanResult deviceScan = new DeviceScanResult(device, rssi, BleManager2.getBleDevice(), scanRecord, false);
        if(filter != null && !filter.accept(deviceScan) ) {
            return;
        }
        if(listener != null) {
            listener.onScanSuccess(deviceScan);
        }

        // Reached only for devices that passed the filter.
        BleLog.d("addBondedDevice", "name=" + device.getName() + " address=" + device.getAddress());
    }

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Return codes are 0 scanning, 1 no adapter, 5 Bluetooth off, no LE scanner or LE scan refused, and 2 to 4
     * callback missing or of the wrong type. The filter and listener are replaced even when
     * starting fails.
     */
    public int startScan2(ScanFilter filter, WristScannerListener listener) {
        this.listener = listener;
        this.filter = filter;
        // Checks run in order adapter, enabled, callback, then callback type, so the first failing
        // check decides the code.
        BluetoothAdapter btAdapter = getAdapter();
        if (btAdapter == null) {
            BleLog.e(logTag, "BluetoothAdapter is null");
            if(listener != null){ listener.onScanFailure("BluetoothAdapter is null");}
            return 1;
        }
        if(!btAdapter.isEnabled()){
            if(listener != null){ listener.onScanFailure("BluetoothAdapter unEnabled");}
            return 5;
        }
        if (callback == null) {
            BleLog.e(logTag, "ble callback is null");
            if(listener != null){listener.onScanFailure("ble callback is null");}
            return 2;
        }
        if (isLollipop()) {
            if (!(callback instanceof ScanCallback)) {
                BleLog.e(logTag, "ble callback is not instanceof ScanCallback");
                if(listener != null){listener.onScanFailure("ble callback is not instanceof ScanCallback");}
                return 3;
            }
            BluetoothLeScanner mBluetoothLeScanner = btAdapter.getBluetoothLeScanner();
            if (mBluetoothLeScanner == null) {
                BleLog.e(logTag, "BluetoothLeScanner is null");
                // This code 5 is only logged; the listener is not told.
                return 5;
            }
            // No hardware filters are passed, so every advertiser is reported and the filtering
            // happens in onDeviceFound.
            ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            btAdapter.getBluetoothLeScanner().startScan(null,scanSettings,(ScanCallback)callback);
        } else {
            if (!(callback instanceof BluetoothAdapter.LeScanCallback)) {
                BleLog.e(logTag, "ble callback is not instanceof BluetoothAdapter.LeScanCallback");
                if(listener != null){listener.onScanFailure("ble callback is not instanceof BluetoothAdapter.LeScanCallback");}
                return 4;
            }
            // startLeScan returns false when the adapter refuses the scan, and that maps to code
            // 5.
            if (!btAdapter.startLeScan((BluetoothAdapter.LeScanCallback) callback)) {
                BleLog.e(logTag, "startLeScan failed");
                if(listener != null){listener.onScanFailure("startLeScan failed");}
                return 5;
            }
        }
        // SCANNING is reported only after the scan has started.
        if(listener != null){listener.onScannerStatus(WristScannerListener.ScannerStatus.SCANNING);}
        return 0;
    }

    /**
     * The default adapter is null on hardware without Bluetooth, which the start and stop methods
     * report as code 1.
     */
    public BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns 0 on success and 1 to 4 for the same causes as startScan2. SCANS_COMPLETION goes to
     * the listener before any check, so it is sent even when stopping fails.
     */
    public int stopScan2(){
        if(listener != null){listener.onScannerStatus(WristScannerListener.ScannerStatus.SCANS_COMPLETION);}
        BluetoothAdapter btAdapter = getAdapter();
        if(btAdapter==null) {
            BleLog.e(logTag, "BluetoothAdapter is null");
            return 1;
        }
        if(callback==null){
            BleLog.e(logTag, "ble callback is null");
            return 2;
        }
        // Any exception from the stop calls, such as a null LE scanner while Bluetooth is off, is
        // caught and ignored, so 0 is still returned.
        try{
            if(isLollipop()) {
                if(!(callback instanceof ScanCallback)) {
                    BleLog.e(logTag, "ble callback is not instanceof ScanCallback");
                    return 3;
                }
                btAdapter.getBluetoothLeScanner().stopScan((ScanCallback)callback);
            } else {
                if(!(callback instanceof BluetoothAdapter.LeScanCallback)) {
                    BleLog.e(logTag, "ble callback is not instanceof BluetoothAdapter.LeScanCallback");
                    return 4;
                }
                btAdapter.stopLeScan((BluetoothAdapter.LeScanCallback)callback);
            }

        } catch (Exception e){}

        return 0;
    }

}
