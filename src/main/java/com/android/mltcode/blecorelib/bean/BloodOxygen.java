/*
 * Plain holder for one SpO2 reading. DeviceControl passes lists of these to onBloodOxygenReceived
 * for the BLOOD_OXYGEN mode.
 */
package com.android.mltcode.blecorelib.bean;

/**
 * One SpO2 reading: date yyyy-MM-dd, minutes after midnight, percent.
 */
public class BloodOxygen {

    private String date;

    /**
     * Minutes after midnight of date, so a reading taken at 07:30 holds 450.
     */
    private int timestamps;

    private int value;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(int timestamps) {
        this.timestamps = timestamps;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
