/*
 * Long-sitting reminder settings. DeviceControl delivers one of these to onLongsitReceived for the
 * LONG_SIT mode.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

/**
 * Long-sitting reminder: switch, time window, repeat flags (one per weekday) and minutes of sitting.
 */
public class Longsit {

    private SwithMode mode;

    /**
     * Window start and end are kept as separate hours and minutes. The setters store any int, and
     * nothing here compares end with start.
     */
    private int startHour;

    private int startMin;

    private int endHour;

    private int endMin;

    /**
     * The array is stored and returned as the same reference, so a caller changing it through
     * either side changes this object's repeat flags.
     */
    private byte[] repeat;

    /**
     * The time threshold of the reminder in minutes; 60 stands for one hour of sitting.
     */
    private int duration;

    public SwithMode getMode() {
        return mode;
    }

    public void setMode(SwithMode mode) {
        this.mode = mode;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    public byte[] getRepeat() {
        return repeat;
    }

    public void setRepeat(byte[] repeat) {
        this.repeat = repeat;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
