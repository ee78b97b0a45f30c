/*
 * A blood pressure reading: high and low pressure and heart rate, all ints.
 */
package cn.jalvovio.lib.model;

public interface BloodPressureBean extends DataBean {
    int getHigh_press();
    int getLow_press();
    int getHeart_rate();
}
