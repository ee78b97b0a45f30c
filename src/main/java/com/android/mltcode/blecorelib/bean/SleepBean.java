package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SleepMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One night's sleep: its segments in order, the span they cover and the time spent in each state
 * as "H:MM".
 */
public class SleepBean {

    private String date;

    private final List<Sleep> sleepList = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void addSleep(Sleep sleep) {
        sleepList.add(sleep);
    }

    public List<Sleep> getSleepList() {
        return sleepList;
    }

    /**
     * Start of the first segment in epoch milliseconds, 0 without segments.
     */
    public long getStartTime() {
        return sleepList.isEmpty() ? 0 : sleepList.get(0).getStartTime();
    }

    public long getEndTime() {
        return sleepList.isEmpty() ? 0 : sleepList.get(sleepList.size() - 1).getEndTime();
    }

    public String getDeepSleepTime() {
        return duration(SleepMode.DEEP);
    }

    public String getLightSleepTime() {
        return duration(SleepMode.LIGHT);
    }

    public String getWakeupTime() {
        return duration(SleepMode.AWAKE);
    }

    private String duration(SleepMode mode) {
        int minutes = 0;
        for (Sleep sleep : sleepList) {
            if (sleep.getMode() == mode) {
                minutes += sleep.getMinutes();
            }
        }
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }
}
