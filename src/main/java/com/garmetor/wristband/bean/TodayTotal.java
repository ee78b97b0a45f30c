/*
 * A mutable holder of six int totals, all zero until set. It reaches PerformerListener through
 * BandConnection's today-total relay and is copied by TodayTotalData.
 */
package com.garmetor.wristband.bean;

/**
 * 当天汇总：步数、距离(米)、热量(千卡)、深睡与浅睡(分钟)、心率
 */
public class TodayTotal {
    private int steps;
    private int distance;
    private int calories;
    private int deepSleep;
    private int lightSleep;
    private int heartRate;

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getDeepSleep() {
        return deepSleep;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public int getLightSleep() {
        return lightSleep;
    }

    public void setLightSleep(int lightSleep) {
        this.lightSleep = lightSleep;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    @Override
    public String toString() {
        // Prints all six fields in declaration order without units, e.g. TodayTotal{steps=1200,
        // distance=800, calories=50, deepSleep=0, lightSleep=0, heartRate=72}.
        return "TodayTotal{steps=" + steps + ", distance=" + distance + ", calories=" + calories
                + ", deepSleep=" + deepSleep + ", lightSleep=" + lightSleep + ", heartRate=" + heartRate + "}";
    }
}
