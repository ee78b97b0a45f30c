package com.zalvelio.sportwatch.ble.action.bpm.entity;

/**
 * One heart-rate file on the watch, named by its date (yyyyMMdd).
 */
public class BpmFileInfo {

    private final String fileName;

    public BpmFileInfo(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
