/*
 * A plain holder: start, end and interval are stored as given, with no check that start comes
 * before end or that the interval is positive.
 */
package com.garmetor.wristband.bean.config;

/**
 * 久坐提醒：开关、开始与结束时间(分钟)、间隔(分钟)
 */
public class SedentaryConfig {
    private boolean enable;
    private int start;
    private int end;
    private int interval;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
