package com.zalvelio.sportwatch.ble.action.gps.entity;

/**
 * One GPS track file on the watch, named by its start time (yyyyMMddHHmm).
 */
public class GpsFileInfo {

    private final String fileName;

    public GpsFileInfo(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
