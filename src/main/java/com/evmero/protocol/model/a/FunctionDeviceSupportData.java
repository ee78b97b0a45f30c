/*
 * Holds the watch's capability report as one mutable bean: a few integer counts and a set of
 * EFunctionStatus flags. Each setter overwrites one field on its own, with no checks and no link
 * to any other field. The object therefore reflects only the setter calls made so far. Fields
 * never set keep Java defaults: 0 for the ints and null for the status flags. The one exception is
 * wathcDay, which starts at 3.
 */
package com.evmero.protocol.model.a;

import com.evmero.protocol.model.enums.EFunctionStatus;

/**
 * The functions the watch reports it supports. wathcDay is the number of days of data it keeps (3 until
 * the watch reports another count).
 */
public class FunctionDeviceSupportData {

    /**
     * setWathcDay stores any int here, including 0 or a negative count, with no range check.
     */
    private int wathcDay = 3;

    /**
     * Reads 0 until setContactMsgLength runs, so a reported 0 cannot be told apart from a value
     * that was never set. The same holds for allMsgLength, screenstyle and sportmodelday.
     */
    private int contactMsgLength;

    private int allMsgLength;

    /**
     * Has a setter but no getter in this class; its value can be read back here only through
     * toString.
     */
    private int screenstyle;

    private int sportmodelday;

    /**
     * Each EFunctionStatus field from here down is null until its setter is called, and toString
     * prints such a field as null.
     */
    private EFunctionStatus countDown;

    private EFunctionStatus hidFuction;

    private EFunctionStatus screenStyleFunction;

    private EFunctionStatus beathFunction;

    private EFunctionStatus hrvFunction;

    private EFunctionStatus sportModel;

    private EFunctionStatus heartDetect;

    private EFunctionStatus bp;

    private EFunctionStatus drink;

    private EFunctionStatus longseat;

    private EFunctionStatus heartWaring;

    private EFunctionStatus weChatSport;

    private EFunctionStatus camera;

    private EFunctionStatus fatigue;

    private EFunctionStatus spo2H;

    private EFunctionStatus spo2HAdjuster;

    private EFunctionStatus nightTurnSetting;

    private EFunctionStatus women;

    private EFunctionStatus angioAdjuster;

    private EFunctionStatus alarm2;

    private EFunctionStatus screenLight;

    private EFunctionStatus newCalcSport;

    public int getWathcDay() {
        return wathcDay;
    }

    public void setWathcDay(int wathcDay) {
        this.wathcDay = wathcDay;
    }

    public int getContactMsgLength() {
        return contactMsgLength;
    }

    public void setContactMsgLength(int contactMsgLength) {
        this.contactMsgLength = contactMsgLength;
    }

    public int getAllMsgLength() {
        return allMsgLength;
    }

    public void setAllMsgLength(int allMsgLength) {
        this.allMsgLength = allMsgLength;
    }

    public void setScreenstyle(int screenstyle) {
        this.screenstyle = screenstyle;
    }

    public int getSportmodelday() {
        return sportmodelday;
    }

    public void setSportmodelday(int sportmodelday) {
        this.sportmodelday = sportmodelday;
    }

    /**
     * Of the flags from countDown to screenLight, only sportModel has a getter. The other flags
     * are written through these setters and are read back in this class only by toString.
     */
    public void setCountDown(EFunctionStatus countDown) {
        this.countDown = countDown;
    }

    public void setHidFuction(EFunctionStatus hidFuction) {
        this.hidFuction = hidFuction;
    }

    public void setScreenStyleFunction(EFunctionStatus screenStyleFunction) {
        this.screenStyleFunction = screenStyleFunction;
    }

    public void setBeathFunction(EFunctionStatus beathFunction) {
        this.beathFunction = beathFunction;
    }

    public void setHrvFunction(EFunctionStatus hrvFunction) {
        this.hrvFunction = hrvFunction;
    }

    /**
     * Returns null if setSportModel was never called, so callers must check for null before
     * comparing the value.
     */
    public EFunctionStatus getSportModel() {
        return sportModel;
    }

    public void setSportModel(EFunctionStatus sportModel) {
        this.sportModel = sportModel;
    }

    public void setHeartDetect(EFunctionStatus heartDetect) {
        this.heartDetect = heartDetect;
    }

    public void setBp(EFunctionStatus bp) {
        this.bp = bp;
    }

    public void setDrink(EFunctionStatus drink) {
        this.drink = drink;
    }

    public void setLongseat(EFunctionStatus longseat) {
        this.longseat = longseat;
    }

    public void setHeartWaring(EFunctionStatus heartWaring) {
        this.heartWaring = heartWaring;
    }

    public void setWeChatSport(EFunctionStatus weChatSport) {
        this.weChatSport = weChatSport;
    }

    public void setCamera(EFunctionStatus camera) {
        this.camera = camera;
    }

    public void setFatigue(EFunctionStatus fatigue) {
        this.fatigue = fatigue;
    }

    public void setSpo2H(EFunctionStatus spo2H) {
        this.spo2H = spo2H;
    }

    public void setSpo2HAdjuster(EFunctionStatus spo2HAdjuster) {
        this.spo2HAdjuster = spo2HAdjuster;
    }

    public void setNightTurnSetting(EFunctionStatus nightTurnSetting) {
        this.nightTurnSetting = nightTurnSetting;
    }

    public void setWomen(EFunctionStatus women) {
        this.women = women;
    }

    public void setAngioAdjuster(EFunctionStatus angioAdjuster) {
        this.angioAdjuster = angioAdjuster;
    }

    public void setAlarm2(EFunctionStatus alarm2) {
        this.alarm2 = alarm2;
    }

    public void setScreenLight(EFunctionStatus screenLight) {
        this.screenLight = screenLight;
    }

    /**
     * Returns null if setNewCalcSport was never called. A caller choosing how to handle step data
     * must treat null as a separate case.
     */
    public EFunctionStatus getNewCalcSport() {
        return newCalcSport;
    }

    public void setNewCalcSport(EFunctionStatus newCalcSport) {
        this.newCalcSport = newCalcSport;
    }

    @Override
    public String toString() {
        // Prints under the label FunctionSupportData, not the class name, so log searches must use
        // that text. Fields appear in declaration order, with unset flags as null and unset ints
        // as 0.
        return "FunctionSupportData{" +
                "wathcDay=" + wathcDay +
                ", contactMsgLength=" + contactMsgLength +
                ", allMsgLength=" + allMsgLength +
                ", screenstyle=" + screenstyle +
                ", sportmodelday=" + sportmodelday +
                ", countDown=" + countDown +
                ", hidFuction=" + hidFuction +
                ", screenStyleFunction=" + screenStyleFunction +
                ", beathFunction=" + beathFunction +
                ", hrvFunction=" + hrvFunction +
                ", sportModel=" + sportModel +
                ", heartDetect=" + heartDetect +
                ", bp=" + bp +
                ", drink=" + drink +
                ", longseat=" + longseat +
                ", heartWaring=" + heartWaring +
                ", weChatSport=" + weChatSport +
                ", camera=" + camera +
                ", fatigue=" + fatigue +
                ", spo2H=" + spo2H +
                ", spo2HAdjuster=" + spo2HAdjuster +
                ", nightTurnSetting=" + nightTurnSetting +
                ", women=" + women +
                ", angioAdjuster=" + angioAdjuster +
                ", alarm2=" + alarm2 +
                ", screenLight=" + screenLight +
                ", newCalcSport=" + newCalcSport +
                '}';
    }
}
