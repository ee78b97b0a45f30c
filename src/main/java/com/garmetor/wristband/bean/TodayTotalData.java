/*
 * Copies all six fields of a TodayTotal into the subclass; since they are ints, later changes to
 * either object do not affect the other.
 */
package com.garmetor.wristband.bean;

/**
 * TodayTotal under the name the SDK's callers use.
 */
public class TodayTotalData extends TodayTotal {

    public TodayTotalData(TodayTotal total) {
        setSteps(total.getSteps());
        setDistance(total.getDistance());
        setCalories(total.getCalories());
        setDeepSleep(total.getDeepSleep());
        setLightSleep(total.getLightSleep());
        setHeartRate(total.getHeartRate());
    }
}
