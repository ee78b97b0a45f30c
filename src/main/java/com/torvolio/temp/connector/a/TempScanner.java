/*
 * Runs a Bluetooth LE scan and reports each device whose advertisement lists the patch temperature
 * service. Each one is reported as a DeviceBean with BleConstants.TYPE_NAME and the device
 * address. The listener and callback are static, so one scan and one listener serve the whole
 * process.
 */
package com.torvolio.temp.connector.a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import com.torvolio.temp.connector.a.b.TempScanListener;
import com.torvolio.temp.connector.bean.DeviceBean;
import com.torvolio.temp.connector.TempConnector;
import com.torvolio.temp.connector.utils.BleConstants;

import java.util.List;

/**
 * 体温贴扫描：广播中带体温服务 UUID 的设备才回调
 */
public class TempScanner {
    private static TempScanListener listener;

    private static final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            List<ParcelUuid> uuids = record == null ? null : record.getServiceUuids();
            // Every matching result is reported; nothing here drops repeats of the same device.
            if (listener != null && uuids != null && uuids.contains(new ParcelUuid(TempConnector.TEMP_SERVICE))) {
                listener.onDeviceFound(new DeviceBean(BleConstants.TYPE_NAME, result.getDevice().getAddress()));
            }
        }
    };

    private TempScanner() {
    }

    /**
     * Looked up on every call because the adapter gives no scanner while Bluetooth is off, in
     * which case start and stop do nothing.
     */
    private static BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    public static void scanDevice(TempScanListener callback) {
        listener = callback;
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    public static void stopScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            // Stopping needs the same callback object that started the scan, which the static
            // field keeps.
            scanner.stopScan(scanCallback);
        }
        listener = null;
    }
}
