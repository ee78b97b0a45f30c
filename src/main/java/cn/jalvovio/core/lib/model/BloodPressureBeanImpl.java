/*
 * Adds high and low pressure and heart rate to the common reading fields, each a whole number that
 * reads 0 until it is set.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.BloodPressureBean;

/**
 * A blood pressure reading with the pulse taken with it.
 */
public class BloodPressureBeanImpl extends DataBeanImpl implements BloodPressureBean {
    /**
     * No range checks are made: each setter stores its value and the getter returns it unchanged.
     */
    private int high_press;
    private int low_press;
    private int heart_rate;

    public int getHigh_press() {
        return high_press;
    }

    public void setHigh_press(int high_press) {
        this.high_press = high_press;
    }

    public int getLow_press() {
        return low_press;
    }

    public void setLow_press(int low_press) {
        this.low_press = low_press;
    }

    public int getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
    }
}
