/*
 * Holds one device's address, version strings, number and an oad flag as plain mutable fields; the
 * constructor fills all five and each field has a matching getter and setter with no checks.
 */
package com.evmero.protocol.model.setting;

public class DeviceInfo2 {

    String deviceVersion;
    String deviceTestVersion;//test version
    int deviceNumber;
    String deviceAddress;
    boolean oadModel;

    /**
     * Arguments arrive in a different order from the field declarations: address first, then
     * version, test version, number and the flag, so positional callers must follow this order.
     */
    public DeviceInfo2(String deviceAddres, String deviceVersion, String deviceTestVersion, int deviceNumber, boolean oadModel) {
        this.deviceAddress = deviceAddres;
        this.deviceVersion = deviceVersion;
        this.deviceTestVersion = deviceTestVersion;
        this.deviceNumber = deviceNumber;
        this.oadModel = oadModel;

    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public String getDeviceTestVersion() {
        return deviceTestVersion;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public boolean isOadModel() {
        return oadModel;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setDeviceNumber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public void setDeviceTestVersion(String deviceTestVersion) {
        this.deviceTestVersion = deviceTestVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }


    public void setOadModel(boolean oadModel) {
        this.oadModel = oadModel;
    }
}
