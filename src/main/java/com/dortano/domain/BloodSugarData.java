package com.dortano.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * One reading: glucose in mmol/L, when it was taken, the meter's temperature in degrees Celsius
 * and the meter's record number.
 */
public class BloodSugarData implements Serializable {
    private float bloodSugarValue;
    private Date creatTime;
    private float temperature;
    private int dataNum;
    /** "1" for a record read back from the meter's memory, "-1" for a fresh reading. */
    private String isHistory = "-1";

    public float getBloodSugarValue() {
        return bloodSugarValue;
    }

    public void setBloodSugarValue(float bloodSugarValue) {
        this.bloodSugarValue = bloodSugarValue;
    }

    public Date getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(Date creatTime) {
        this.creatTime = creatTime;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public int getDataNum() {
        return dataNum;
    }

    public void setDataNum(int dataNum) {
        this.dataNum = dataNum;
    }

    public String getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(String isHistory) {
        this.isHistory = isHistory;
    }
}
