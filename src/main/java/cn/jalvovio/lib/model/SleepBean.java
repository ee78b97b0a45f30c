/*
 * A sleep record: its durations as ints, and its date, start and end as strings.
 */
package cn.jalvovio.lib.model;

public interface SleepBean extends DataBean {
    int getDuration();
    int getEffect_duration();
    int getDeep_time();
    int getLight_time();
    String getDate_time();
    String getStart_at();
    String getEnd_at();
}
