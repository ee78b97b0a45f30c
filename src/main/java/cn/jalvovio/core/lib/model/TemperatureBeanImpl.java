package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.TemperatureBean;

/**
 * A body temperature reading; level is the server's grading of the value.
 */
public class TemperatureBeanImpl extends DataBeanImpl implements TemperatureBean {
    private float temperature;
    private int level;

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
