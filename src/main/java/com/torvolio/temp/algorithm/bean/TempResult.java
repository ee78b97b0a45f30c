/*
 * Mutable holder for one temperature result: current temperature, sample and status, each read and
 * written through plain getters and setters. Unset fields keep Java defaults, 0.0 and 0.
 */
package com.torvolio.temp.algorithm.bean;

/**
 * details: 体温数据处理结果
 */
public class TempResult {
    private float currentTemp;
    private int sample;
    private int status;

    public float getCurrentTemp() {
        return currentTemp;
    }

    public int getSample() {
        return sample;
    }

    public int getStatus() {
        return status;
    }

    public void setCurrentTemp(float currentTemp) {
        this.currentTemp = currentTemp;
    }

    public void setSample(int sample) {
        this.sample = sample;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
