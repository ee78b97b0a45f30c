// Stand-in for the scan result of the cn.imengya BLE helper library that the wristband SDK is built
// on; the library is not served by any registry reached here. It carries the device a scan found.
package cn.imengya.bluetoothle.scanner;

import android.bluetooth.BluetoothDevice;

public class ScanDeviceWrapper {
    private final BluetoothDevice device;

    public ScanDeviceWrapper(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
