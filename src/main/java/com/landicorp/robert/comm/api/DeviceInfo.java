package com.landicorp.robert.comm.api;

/**
 * A device a link can be opened to: its address, name, channel and, when found by a search, its
 * signal strength and advertisement.
 */
public class DeviceInfo {

    private String identifier;
    private String name;
    private CommunicationManagerBase.DeviceCommunicationChannel devChannel;
    private int rssi;
    private byte[] scanRecord;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
        return devChannel;
    }

    public void setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel devChannel) {
        this.devChannel = devChannel;
    }

    public int getRSSI() {
        return rssi;
    }

    public void setRSSI(int rssi) {
        this.rssi = rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }
}
