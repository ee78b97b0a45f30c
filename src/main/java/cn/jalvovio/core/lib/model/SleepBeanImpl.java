/*
 * Adds to the common reading fields the sleep totals as ints and three time stamps as text, each
 * with a plain getter and setter.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.SleepBean;

/**
 * A night's sleep as a band reports it.
 */
public class SleepBeanImpl extends DataBeanImpl implements SleepBean {
    /**
     * Durations are stored as given, and nothing here checks that effect_duration, or deep plus
     * light time, fits within duration.
     */
    private int duration;
    private int effect_duration;
    private int deep_time;
    private int light_time;
    /**
     * The date and the start and end times are kept as unparsed strings, so their format is
     * whatever the setter was given, and each is null until set.
     */
    private String date_time;
    private String start_at;
    private String end_at;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getEffect_duration() {
        return effect_duration;
    }

    public void setEffect_duration(int effect_duration) {
        this.effect_duration = effect_duration;
    }

    public int getDeep_time() {
        return deep_time;
    }

    public void setDeep_time(int deep_time) {
        this.deep_time = deep_time;
    }

    public int getLight_time() {
        return light_time;
    }

    public void setLight_time(int light_time) {
        this.light_time = light_time;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getStart_at() {
        return start_at;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }
}
