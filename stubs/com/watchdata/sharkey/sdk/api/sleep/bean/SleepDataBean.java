/*
 * Stand-in for the Sharkey band SDK (com.watchdata.sharkey.sdk), which no registry reached here serves.
 * A night's sleep summed from its stretches: minutes in total, deep and light, and the start as
 * minutes after midnight.
 */
package com.watchdata.sharkey.sdk.api.sleep.bean;

import java.util.List;

public class SleepDataBean {
    private final int sleep_time_total;
    private final int sleep_time_deep;
    private final int sleep_time_light;
    private final int startMinutes;
    private final List<SleepDetailBean> detailList;

    public SleepDataBean(int total, int deep, int light, int startMinutes, List<SleepDetailBean> detailList) {
        this.sleep_time_total = total;
        this.sleep_time_deep = deep;
        this.sleep_time_light = light;
        this.startMinutes = startMinutes;
        this.detailList = detailList;
    }

    public int getSleep_time_total() {
        return sleep_time_total;
    }

    public int getSleep_time_deep() {
        return sleep_time_deep;
    }

    public int getSleep_time_light() {
        return sleep_time_light;
    }

    public int getStartMinutes() {
        return startMinutes;
    }

    public List<SleepDetailBean> getDetailList() {
        return detailList;
    }
}
