// Stand-in for the scan listener of the cn.imengya BLE helper library that the wristband SDK is
// built on; the library is not served by any registry reached here.
package cn.imengya.bluetoothle.scanner;

public interface ScannerListener {
    void onScan(ScanDeviceWrapper scanDeviceWrapper);

    void onStop();
}
