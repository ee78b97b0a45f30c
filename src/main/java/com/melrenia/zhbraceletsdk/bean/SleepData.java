/*
 * One entry in a sleep record: a sleep state and its start time, both kept as unparsed strings.
 */
package com.melrenia.zhbraceletsdk.bean;

public class SleepData {
    private String sleepType;   //睡眠状态
    private String startTime;   //这个睡眠状态的开始时间

    public SleepData() {
    }

    public SleepData(String sleep_type, String startTime) {
        setSleep_type(sleep_type);
        setStartTime(startTime);
    }

    /**
     * The accessors use the name sleep_type while the field is sleepType, and toString prints
     * sleep_type as well.
     */
    public String getSleep_type() {
        return this.sleepType;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setSleep_type(String sleepType) {
        this.sleepType = sleepType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String toString() {
        return "SleepData{sleep_type='" + this.sleepType + '\'' + ", startTime='" + this.startTime + '\'' + '}';
    }
}
