/*
 * Immutable value for one half-hour heart-rate average; the constructor fixes the day string,
 * DateBean time and rate, and no setter changes them afterwards.
 */
package com.evmero.protocol.model.data;

/**
 * Average heart rate of one half hour.
 */
public class HalfHourRate {

    private final String date;

    private final DateBean time;

    private final int rateValue;

    public HalfHourRate(String date, DateBean time, int rateValue) {
        this.date = date;
        this.time = time;
        this.rateValue = rateValue;
    }

    public String getDate() {
        return date;
    }

    public DateBean getTime() {
        return time;
    }

    public int getRateValue() {
        return rateValue;
    }
}
