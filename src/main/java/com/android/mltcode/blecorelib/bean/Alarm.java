/*
 * Holds one alarm's settings in plain fields, each with a getter and a setter that store and
 * return it unchanged; nothing checks hour, munite or the length of repeat.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

/**
 * An alarm: type, switch, time, repeat flags (one per weekday, 0 or 1), vibration count and text.
 */
public class Alarm {

    private int type;

    /**
     * A SwithMode value rather than a boolean; it stays null until it is set.
     */
    private SwithMode opened;

    private int hour;

    private int munite;

    /**
     * setRepeat keeps the caller's array itself and getRepeat returns that array, so later changes
     * to it show up in the alarm.
     */
    private byte[] repeat;

    private int vibrationTime;

    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SwithMode getOpened() {
        return opened;
    }

    public void setOpened(SwithMode opened) {
        this.opened = opened;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMunite() {
        return munite;
    }

    public void setMunite(int munite) {
        this.munite = munite;
    }

    public byte[] getRepeat() {
        return repeat;
    }

    public void setRepeat(byte[] repeat) {
        this.repeat = repeat;
    }

    public int getVibrationTime() {
        return vibrationTime;
    }

    public void setVibrationTime(int vibrationTime) {
        this.vibrationTime = vibrationTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
