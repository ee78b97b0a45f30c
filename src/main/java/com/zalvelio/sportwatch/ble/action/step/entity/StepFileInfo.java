package com.zalvelio.sportwatch.ble.action.step.entity;

/**
 * One day's step file on the watch: its date (yyyyMMdd) and the time zone offset in hours it was
 * recorded in.
 */
public class StepFileInfo {

    private final String fileDate;

    private final float timezone;

    public StepFileInfo(String fileDate, float timezone) {
        this.fileDate = fileDate;
        this.timezone = timezone;
    }

    public String getFileDate() {
        return fileDate;
    }

    public float getTimezone() {
        return timezone;
    }
}
