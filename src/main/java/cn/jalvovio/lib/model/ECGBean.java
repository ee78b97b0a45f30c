/*
 * An ECG record, adding a begin time as a long to DataBean's measure time.
 */
package cn.jalvovio.lib.model;

public interface ECGBean extends DataBean {
    long getBegin_time();
}
