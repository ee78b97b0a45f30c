package com.zalvelio.sportwatch.ble.action.bpm.entity;

/**
 * A time of day bounding a partial heart-rate download; it falls in six-minute group
 * (hour * 60 + minute) / 6.
 */
public class BpmRange {

    private final int hour;

    private final int minute;

    public BpmRange(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public boolean isValid() {
        return hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59;
    }

    public int getGroupIndex() {
        return (hour * 60 + minute) / 6;
    }
}
