/*
 * Extends the common reading fields with a full sleep analysis: the total and effective duration,
 * four stages each held as a duration and a percent, the average heart rate and breathing, apnoea
 * and movement counts, and time stamps as text. Every field is a plain stored value with its own
 * getter. Nothing is derived from other fields, and no field is checked against another.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.SleepProBean;

/**
 * A night's sleep as a sleep monitor analyses it: stages, heart, breathing and apnoea.
 */
public class SleepBeanProImpl extends DataBeanImpl implements SleepProBean {
    /**
     * Duration and effect_duration are stored separately; effect_duration is not computed from the
     * stage durations.
     */
    private int duration;
    private int effect_duration;
    private int deep_duration;
    /**
     * Each percent is stored as given, not computed from its duration. For example, deep 120 out
     * of a 480 total reads 25 only if 25 was set, and the four percents need not add up to 100.
     */
    private int deep_percent;
    private int light_duration;
    private int light_percent;
    private int moderate_duration;
    private int moderate_percent;
    private int awake_duration;
    private int awake_percent;
    /**
     * The averages are held as ints, so they cannot carry a fractional part.
     */
    private int avg_heart_rate;
    private int avg_breath;
    /**
     * Apnoea is kept both as a count and as a total duration, two separate values with no link
     * between them enforced here.
     */
    private int apnea_times;
    private int apnea_duration;
    private int movement_times;
    /**
     * Unlike the other fields, breath_times has a getter but no setter in this class; it holds
     * whatever value the object was filled with, and 0 by default.
     */
    private int breath_times;
    /**
     * These three are unparsed strings, and each is null until it is set.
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

    public int getDeep_duration() {
        return deep_duration;
    }

    public void setDeep_duration(int deep_duration) {
        this.deep_duration = deep_duration;
    }

    public int getDeep_percent() {
        return deep_percent;
    }

    public void setDeep_percent(int deep_percent) {
        this.deep_percent = deep_percent;
    }

    public int getLight_duration() {
        return light_duration;
    }

    public void setLight_duration(int light_duration) {
        this.light_duration = light_duration;
    }

    public int getLight_percent() {
        return light_percent;
    }

    public void setLight_percent(int light_percent) {
        this.light_percent = light_percent;
    }

    public int getModerate_duration() {
        return moderate_duration;
    }

    public void setModerate_duration(int moderate_duration) {
        this.moderate_duration = moderate_duration;
    }

    public int getModerate_percent() {
        return moderate_percent;
    }

    public void setModerate_percent(int moderate_percent) {
        this.moderate_percent = moderate_percent;
    }

    public int getAwake_duration() {
        return awake_duration;
    }

    public void setAwake_duration(int awake_duration) {
        this.awake_duration = awake_duration;
    }

    public int getAwake_percent() {
        return awake_percent;
    }

    public void setAwake_percent(int awake_percent) {
        this.awake_percent = awake_percent;
    }

    public int getAvg_heart_rate() {
        return avg_heart_rate;
    }

    public void setAvg_heart_rate(int avg_heart_rate) {
        this.avg_heart_rate = avg_heart_rate;
    }

    public int getAvg_breath() {
        return avg_breath;
    }

    public void setAvg_breath(int avg_breath) {
        this.avg_breath = avg_breath;
    }

    public int getApnea_times() {
        return apnea_times;
    }

    public void setApnea_times(int apnea_times) {
        this.apnea_times = apnea_times;
    }

    public int getApnea_duration() {
        return apnea_duration;
    }

    public void setApnea_duration(int apnea_duration) {
        this.apnea_duration = apnea_duration;
    }

    public int getMovement_times() {
        return movement_times;
    }

    public void setMovement_times(int movement_times) {
        this.movement_times = movement_times;
    }

    public int getBreath_times() {
        return breath_times;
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
