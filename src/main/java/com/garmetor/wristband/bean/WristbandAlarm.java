/*
 * A plain holder: hour, minute and repeat are stored as given, with no range checks, and the
 * switch starts off.
 */
package com.garmetor.wristband.bean;

/**
 * 闹钟：时、分、重复(按位表示周一到周日)与开关
 */
public class WristbandAlarm {
    private int hour;
    private int minute;
    private int repeat;
    private boolean enable;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
