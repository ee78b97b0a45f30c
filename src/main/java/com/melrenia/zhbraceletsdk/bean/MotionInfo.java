/*
 * Holds one motion record: calories, distance, step count, a date string and a raw data list. The
 * shown code gives no units and does not parse the date. The list is an untyped List, so element
 * types are not checked when it is set.
 */
package com.melrenia.zhbraceletsdk.bean;

import java.util.List;

public class MotionInfo {
    private float motionCalorie;    //热量值
    private float motionDistance;   //距离值
    private int motionStep;  //步数
    private String motionDate;  // 运动时间
    private List motionData;    // 运动数据

    public MotionInfo() {
    }

    /**
     * Distance and calorie are both floats, so swapping them still compiles.
     */
    public MotionInfo(String motionDate, float motionCalorie, float motionDistance, int motionStep, List motionData) {
        setMotionDate(motionDate);
        setMotionCalorie(motionCalorie);
        setMotionDistance(motionDistance);
        setMotionStep(motionStep);
        setMotionData(motionData);
    }

    public float getMotionCalorie() {
        return this.motionCalorie;
    }

    public List getMotionData() {
        return this.motionData;
    }

    public String getMotionDate() {
        return this.motionDate;
    }

    public float getMotionDistance() {
        return this.motionDistance;
    }

    public int getMotionStep() {
        return this.motionStep;
    }

    public void setMotionCalorie(float motionCalorie) {
        this.motionCalorie = motionCalorie;
    }

    /**
     * The caller's list is stored by reference, so later changes to it show through getMotionData.
     */
    public void setMotionData(List motionData) {
        this.motionData = motionData;
    }

    public void setMotionDate(String motionDate) {
        this.motionDate = motionDate;
    }

    public void setMotionDistance(float motionDistance) {
        this.motionDistance = motionDistance;
    }

    public void setMotionStep(int motionStep) {
        this.motionStep = motionStep;
    }
}
