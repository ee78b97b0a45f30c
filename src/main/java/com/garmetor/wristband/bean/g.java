package com.garmetor.wristband.bean;

/**
 * TodayTotal under the name the SDK's callers use.
 */
public class g extends TodayTotal {

    public g(TodayTotal total) {
        setSteps(total.getSteps());
        setDistance(total.getDistance());
        setCalories(total.getCalories());
        setDeepSleep(total.getDeepSleep());
        setLightSleep(total.getLightSleep());
        setHeartRate(total.getHeartRate());
    }
}
