package com.zalvelio.sportwatch.ble.action.entity;

/**
 * The watch clock: time as yyyyMMddHHmmss, and whether the watch holds it as confirmed.
 */
public class WatchTime {

    private final String time;

    private final boolean timeNor;

    public WatchTime(String time, boolean timeNor) {
        this.time = time;
        this.timeNor = timeNor;
    }

    public String getTime() {
        return time;
    }

    public boolean isTimeNor() {
        return timeNor;
    }
}
