/*
 * Adds a glucose value, the part of day it was taken and a level to the common reading fields.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.BloodGlucoseBean;

/**
 * A blood glucose reading; level is the server's grading of the value.
 */
public class BloodGlucoseBeanImpl extends DataBeanImpl implements BloodGlucoseBean {
    private float glucose_value;
    /**
     * Boxed, so it can be null, and the getter then returns null; unboxing that into an int
     * throws.
     */
    private Integer part_of_day;
    private int level;

    public float getGlucose_value() {
        return glucose_value;
    }

    public void setGlucose_value(float glucose_value) {
        this.glucose_value = glucose_value;
    }

    public Integer getPart_of_day() {
        return part_of_day;
    }

    public void setPart_of_day(Integer part_of_day) {
        this.part_of_day = part_of_day;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
