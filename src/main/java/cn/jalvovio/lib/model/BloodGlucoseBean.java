/*
 * A glucose reading; getPart_of_day returns an Integer, which may be null.
 */
package cn.jalvovio.lib.model;

public interface BloodGlucoseBean extends DataBean {
    float getGlucose_value();
    Integer getPart_of_day();
}
