/*
 * One heart-rate reading. The protected heartrate field comes from HeartRateBean, and this class
 * adds the date, the time and a setter for the rate.
 */
package com.android.mltcode.blecorelib.bean;

/**
 * One heart-rate reading: date yyyy-MM-dd and minutes after midnight.
 */
public class Heartrate extends HeartRateBean {

    private String date;

    private int timestamps;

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

    /**
     * Call this before HeartRateList.addHeartrate, because that method copies the value as the
     * list's latest at the moment of the call.
     */
    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }
}
