/*
 * Adds one heart rate value to the common reading fields, stored and returned as given with no
 * range check.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.FetalHeartBean;

/**
 * A fetal heart rate reading.
 */
public class FetalBeanImpl extends DataBeanImpl implements FetalHeartBean {
    private int heart_rate;

    public int getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
    }
}
