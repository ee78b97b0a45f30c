/*
 * Stand-in for the Sharkey band SDK (com.watchdata.sharkey.sdk), which no registry reached here serves.
 * One stretch of sleep the band recorded, deep or light.
 */
package com.watchdata.sharkey.sdk.api.sleep.bean;

import java.util.Date;

public class SleepDetailBean {
    public static final int SLEEP_DEEP = 1;
    public static final int SLEEP_LIGHT = 2;

    private final Date sleepStartMinutes;
    private final Date sleepEndMinutes;
    private final int sleepType;

    public SleepDetailBean(Date sleepStartMinutes, Date sleepEndMinutes, int sleepType) {
        this.sleepStartMinutes = sleepStartMinutes;
        this.sleepEndMinutes = sleepEndMinutes;
        this.sleepType = sleepType;
    }

    public Date getSleepStartMinutes() {
        return sleepStartMinutes;
    }

    public Date getSleepEndMinutes() {
        return sleepEndMinutes;
    }

    public int getSleepType() {
        return sleepType;
    }
}
