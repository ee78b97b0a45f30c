/*
 * Holds an immutable device type and MAC address, as reported for each device a scan finds.
 */
package com.torvolio.temp.connector.bean;

/**
 * 扫描到的设备：设备类型与 MAC 地址
 */
public class DeviceBean {
    private final String deviceType;
    private final String macaddress;

    public DeviceBean(String deviceType, String macaddress) {
        this.deviceType = deviceType;
        this.macaddress = macaddress;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getMacaddress() {
        return macaddress;
    }
}
