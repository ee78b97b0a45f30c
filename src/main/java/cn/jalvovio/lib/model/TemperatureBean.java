/*
 * A temperature as a float; TemperatureBeanImpl's level is not exposed here.
 */
package cn.jalvovio.lib.model;

public interface TemperatureBean extends DataBean {
    float getTemperature();
}
