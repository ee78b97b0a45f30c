/*
 * Holds one alarm's id, hour, minute and an AlarmtData value. Setters store values as given, with
 * no range check on hour or minute.
 */
package com.melrenia.zhbraceletsdk.bean;

public class AlarmInfo {
    private int AlarmId;    //闹钟Id
    private int AlarmtHour; //闹钟小时
    private int AlarmtMin; //闹钟分钟
    private int AlarmtData;

    public AlarmInfo() {
    }

    /**
     * The id is not set here and stays 0.
     */
    public AlarmInfo(int alarmtHour, int alarmtMin, int alarmtData) {
        setAlarmtHour(alarmtHour);
        setAlarmtMin(alarmtMin);
        setAlarmtData(alarmtData);

    }

    /**
     * The arguments go in the order id, hour, minute, AlarmtData. All four are ints, so swapping
     * two still compiles.
     */
    public AlarmInfo(int alarmId, int alarmtHour, int alarmtMin, int alarmtData) {
        setAlarmId(alarmId);
        setAlarmtHour(alarmtHour);
        setAlarmtMin(alarmtMin);
        setAlarmtData(alarmtData);
    }

    public int getAlarmId() {
        return this.AlarmId;
    }

    public int getAlarmtData() {
        return this.AlarmtData;
    }

    public int getAlarmtHour() {
        return this.AlarmtHour;
    }

    public int getAlarmtMin() {
        return this.AlarmtMin;
    }

    public void setAlarmId(int alarmId) {
        this.AlarmId = alarmId;
    }

    public void setAlarmtData(int alarmtData) {
        this.AlarmtData = alarmtData;
    }

    public void setAlarmtHour(int alarmtHour) {
        this.AlarmtHour = alarmtHour;
    }

    public void setAlarmtMin(int alarmtMin) {
        this.AlarmtMin = alarmtMin;
    }

    /**
     * The text starts with "TestAlarmInfo", not the class name, so log searches must use that
     * label.
     */
    public String toString() {
        return "TestAlarmInfo{AlarmId=" + this.AlarmId + ", AlarmtHour=" + this.AlarmtHour + ", AlarmtMin=" + this.AlarmtMin + ", AlarmtData=" + this.AlarmtData + "}";
    }
}
