package cn.jalvovio.core.lib.bluetooth.scan;

import android.bluetooth.BluetoothAdapter;

/**
 * An LE scan callback with a time limit. A scan started with DeviceConfig.startLeScan stops by
 * itself after scanTime milliseconds and then calls onScanTimeout; a scan stopped earlier through
 * ScanManager.stopScan or DeviceConfig.stopScan gets no timeout call.
 */
public abstract class TimedLeScanCallback implements BluetoothAdapter.LeScanCallback {

    protected long scanTime;

    public TimedLeScanCallback(long scanTime) {
        this.scanTime = scanTime;
    }

    public abstract void onScanTimeout();
}
