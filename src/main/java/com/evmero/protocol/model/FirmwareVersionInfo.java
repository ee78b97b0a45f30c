/*
 * Plain holder for the server's newest firmware entry for a device number: its version, MD5,
 * download URL, size and description. Every field is a string, and nothing here parses or checks
 * the values.
 */
package com.evmero.protocol.model;

/**
 * The newest firmware on the server for a device number.
 */
public class FirmwareVersionInfo {

    private String deviceNumber;

    private String deviceVersion;

    private String md5;

    private String downUrl;

    /**
     * The size is held as text, so any numeric use must parse it first and handle a null or
     * malformed value.
     */
    private String size;

    private String des;

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
