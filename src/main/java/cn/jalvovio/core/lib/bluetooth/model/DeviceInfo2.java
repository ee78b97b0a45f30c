package cn.jalvovio.core.lib.bluetooth.model;

/**
 * A connect type's entry in DeviceFactory: the driver key that BleDeviceManager.createDevice
 * tests, and how the device is found: 1 by an LE scan, 2 by classic discovery.
 */
public class DeviceInfo2 {

    private final String name;
    private final int scanType;

    public DeviceInfo2(String name, int scanType) {
        this.name = name;
        this.scanType = scanType;
    }

    public String getName() {
        return name;
    }

    public int getScanType() {
        return scanType;
    }
}
