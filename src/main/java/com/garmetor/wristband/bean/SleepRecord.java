/*
 * A plain holder with no checks; lists of it reach PerformerListener through BandConnection's
 * sleep relay.
 */
package com.garmetor.wristband.bean;

/**
 * 一天的睡眠：深睡与浅睡(秒)，时间为当天零点(毫秒)
 */
public class SleepRecord {
    private int deepSleep;
    private int lightSleep;
    /**
     * Stored as given; nothing here converts it.
     */
    private long timeStamp;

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

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
