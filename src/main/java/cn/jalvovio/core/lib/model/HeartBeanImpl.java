package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.HeartBean;

/**
 * A heart rate reading, with the breathing rate where the device gives one.
 */
public class HeartBeanImpl extends DataBeanImpl implements HeartBean {
    private int heart_rate;
    private int breath_times;

    public int getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
    }

    public int getBreath_times() {
        return breath_times;
    }

    public void setBreath_times(int breath_times) {
        this.breath_times = breath_times;
    }
}
