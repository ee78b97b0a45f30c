/*
 * Holds one battery reading. The setter stores any int unchecked, and the level reads 0 until set.
 */
package com.evmero.protocol.model.data;

/**
 * Battery level 0 to 4.
 */
public class BatteryData {

    private int batteryLevel;

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
