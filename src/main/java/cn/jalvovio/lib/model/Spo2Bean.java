/*
 * An oxygen reading: blood_oxygen and heart rate, both as ints.
 */
package cn.jalvovio.lib.model;

public interface Spo2Bean extends DataBean {
    int getBlood_oxygen();
    int getHeart_rate();
}
