// Stand-in for the scan filter of the cn.imengya BLE helper library that the wristband SDK is built
// on; the library is not served by any registry reached here. A listener registered with a filter
// gets only the devices it accepts.
package cn.imengya.bluetoothle.scanner;

public interface DeviceFilter {
    boolean accept(ScanDeviceWrapper scanDeviceWrapper);
}
