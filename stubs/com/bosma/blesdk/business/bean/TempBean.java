/*
 * Stand-in for the Bosma BLE parsing SDK (com.bosma.blesdk), which no registry reached here serves.
 * One temperature reading (degrees Celsius) and the time the thermometer gave for it.
 */
package com.bosma.blesdk.business.bean;

public class TempBean {
    private final float temp;
    private final String time;

    public TempBean(float temp, String time) {
        this.temp = temp;
        this.time = time;
    }

    public float getTemp() {
        return temp;
    }

    public String getTime() {
        return time;
    }
}
