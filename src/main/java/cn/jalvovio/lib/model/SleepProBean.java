/*
 * A sleep record with duration, breath_times and a date string.
 */
package cn.jalvovio.lib.model;

public interface SleepProBean extends DataBean {
    int getDuration();
    int getBreath_times();
    String getDate_time();
}
