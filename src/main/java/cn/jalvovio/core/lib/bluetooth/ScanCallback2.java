package cn.jalvovio.core.lib.bluetooth;

import java.util.HashMap;

/**
 * Scan results of a driver. onScanResult gets the devices found, keyed by "name:mac", each entry
 * holding "device", "name" and "mac"; onScanResultId gets a single result of drivers that
 * identify the device by an id of their own.
 */
public interface ScanCallback2 {

    void onScanResult(HashMap<String, HashMap<String, Object>> results);

    void onScanResultId(HashMap<String, Object> result);
}
