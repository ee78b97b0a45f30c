/*
 * Adds blood oxygen and heart rate, both ints returned as set, to the common reading fields.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.Spo2Bean;

/**
 * A blood oxygen reading with the pulse.
 */
public class SPO2BeanImpl extends DataBeanImpl implements Spo2Bean {
    /**
     * No range check is made, and a value that was never set reads 0.
     */
    private int blood_oxygen;
    private int heart_rate;

    public int getBlood_oxygen() {
        return blood_oxygen;
    }

    public void setBlood_oxygen(int blood_oxygen) {
        this.blood_oxygen = blood_oxygen;
    }

    public int getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
    }
}
