/*
 * One sports record. SportsBean collects these per day and sums their steps, distance and
 * calories, and DeviceControl passes the list to onSportsDataReceived.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SportsMode;

/**
 * One sports record: minutes after midnight, activity, seconds of activity, steps, metres, kcal.
 */
public class Sports {

    /**
     * Minutes after midnight of the date held by the enclosing SportsBean, so 08:15 is 495.
     */
    private int timestamps;

    private SportsMode mode;

    /**
     * Counted in seconds, while timestamps counts minutes; 30 minutes of activity is 1800.
     */
    private int sportsTime;

    private int step;

    /**
     * Distance and calorie are whole metres and whole kcal. SportsBean adds them up per day.
     */
    private int distance;

    private int calorie;

    public int getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(int timestamps) {
        this.timestamps = timestamps;
    }

    public SportsMode getMode() {
        return mode;
    }

    public void setMode(SportsMode mode) {
        this.mode = mode;
    }

    public int getSportsTime() {
        return sportsTime;
    }

    public void setSportsTime(int sportsTime) {
        this.sportsTime = sportsTime;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }
}
