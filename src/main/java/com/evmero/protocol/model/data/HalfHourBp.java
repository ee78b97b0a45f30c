/*
 * Immutable value for one half-hour blood-pressure average: the constructor fixes the day string,
 * the DateBean time and the high and low values, and the getters only read them back.
 */
package com.evmero.protocol.model.data;

/**
 * Average blood pressure of one half hour.
 */
public class HalfHourBp {

    private final String date;

    private final DateBean time;

    private final int highValue;

    private final int lowValue;

    public HalfHourBp(String date, DateBean time, int highValue, int lowValue) {
        this.date = date;
        this.time = time;
        this.highValue = highValue;
        this.lowValue = lowValue;
    }

    public String getDate() {
        return date;
    }

    public DateBean getTime() {
        return time;
    }

    public int getHighValue() {
        return highValue;
    }

    public int getLowValue() {
        return lowValue;
    }
}
