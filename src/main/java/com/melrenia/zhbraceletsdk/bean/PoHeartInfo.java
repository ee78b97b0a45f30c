/*
 * Holds a heart-rate summary for sleep and daytime, each with maximum, minimum and average. It
 * also keeps the most recent reading, a date string and a raw data list. Values are stored as
 * given, with no check that min ≤ avg ≤ max.
 */
package com.melrenia.zhbraceletsdk.bean;

import java.util.List;

public class PoHeartInfo {

    /**
     * PoHeartSleepMax 睡眠阶段心率最高值
     * PoHeartSleepMin 睡眠阶段心率最小值
     * PoHeartSleepAvg 睡眠阶段心率平均值
     */
    private int poHeartSleepMax;
    /**
     * This field and the next hold the sleep minimum and average named in the comment above.
     */
    private int poHeartSleepMin;
    private int poHeartSleepAvg;

    /**
     * PoHeartDayMax 白天阶段心率最高值
     * PoHeartDayMin 白天阶段心率最小值
     * PoHeartDayAvg 白天阶段心率平均值
     */
    private int poHeartDayMax;
    /**
     * This field and the next hold the daytime minimum and average named in the comment above.
     */
    private int poHeartDayMin;
    private int poHeartDayAvg;

    /**
     * PoHeartRecent 最近一次的心率值
     */
    private int poHeartRecent;

    /**
     * Kept as an unparsed string; the shown code gives no format.
     */
    private String poHeartDate;
    /**
     * An untyped List, so element types are not checked when it is set.
     */
    private List poHeartData;   // 心率数据

    public PoHeartInfo() {

    }

    /**
     * The argument order is date, sleep max/min/avg, day max/min/avg, recent, data. Seven adjacent
     * ints mean a swapped pair still compiles and silently mislabels values.
     */
    public PoHeartInfo(String poHeartDate, int poHeartSleepMax, int poHeartSleepMin, int poHeartSleepAvg,
                       int poHeartDayMax, int poHeartDayMin, int poHeartDayAvg, int poHeartRecent, List poHeartData) {
        setPoHeartDate(poHeartDate);
        setPoHeartSleepMax(poHeartSleepMax);
        setPoHeartSleepMin(poHeartSleepMin);
        setPoHeartSleepAvg(poHeartSleepAvg);
        setPoHeartDayMax(poHeartDayMax);
        setPoHeartDayMin(poHeartDayMin);
        setPoHeartDayAvg(poHeartDayAvg);
        setPoHeartRecent(poHeartRecent);
        setPoHeartData(poHeartData);
    }

    public List getPoHeartData() {
        return this.poHeartData;
    }

    public String getPoHeartDate() {
        return this.poHeartDate;
    }

    public int getPoHeartDayAvg() {
        return this.poHeartDayAvg;
    }

    public int getPoHeartDayMax() {
        return this.poHeartDayMax;
    }

    public int getPoHeartDayMin() {
        return this.poHeartDayMin;
    }

    public int getPoHeartRecent() {
        return this.poHeartRecent;
    }

    public int getPoHeartSleepAvg() {
        return this.poHeartSleepAvg;
    }

    public int getPoHeartSleepMax() {
        return this.poHeartSleepMax;
    }

    public int getPoHeartSleepMin() {
        return this.poHeartSleepMin;
    }

    /**
     * The caller's list is stored by reference, not copied.
     */
    public void setPoHeartData(List poHeartData) {
        this.poHeartData = poHeartData;
    }

    public void setPoHeartDate(String poHeartDate) {
        this.poHeartDate = poHeartDate;
    }

    public void setPoHeartDayAvg(int poHeartDayAvg) {
        this.poHeartDayAvg = poHeartDayAvg;
    }

    public void setPoHeartDayMax(int poHeartDayMax) {
        this.poHeartDayMax = poHeartDayMax;
    }

    public void setPoHeartDayMin(int poHeartDayMin) {
        this.poHeartDayMin = poHeartDayMin;
    }

    public void setPoHeartRecent(int poHeartRecent) {
        this.poHeartRecent = poHeartRecent;
    }

    public void setPoHeartSleepAvg(int poHeartSleepAvg) {
        this.poHeartSleepAvg = poHeartSleepAvg;
    }

    public void setPoHeartSleepMax(int poHeartSleepMax) {
        this.poHeartSleepMax = poHeartSleepMax;
    }

    public void setPoHeartSleepMin(int poHeartSleepMin) {
        this.poHeartSleepMin = poHeartSleepMin;
    }
}
