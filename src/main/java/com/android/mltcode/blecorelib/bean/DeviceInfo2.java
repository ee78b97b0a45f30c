package com.android.mltcode.blecorelib.bean;

/**
 * Firmware version and battery level of the bound band.
 */
public class DeviceInfo2 {

    private String version;

    private int battery;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }
}
