/*
 * A five-minute record comes from one of two constructors: the nine-argument form fills date,
 * packet numbers, time, heart rate, activity, steps and blood pressure, leaving ECG, respiration,
 * temperature, distance and energy at zero, while the fourteen-argument form fills those too. The
 * no-argument constructor leaves every field at its default. Setters exist only for the packet
 * numbers, distance, energy and calcType, so other values can only come from a constructor.
 * Distance and energy are doubles; the rest are ints.
 */
package com.evmero.protocol.model.data;

/**
 * One five-minute record of a day: heart rate, activity, steps, blood pressure and, from newer watches,
 * ECG and respiration values; distance in km and energy in kcal. A record without mTime only carries
 * the packet numbers.
 */
public class OriginData {

    private String date;

    /**
     * Total number of packets in the transfer; packageNumber below is this record's own packet
     * number.
     */
    private int allPackage;

    private int packageNumber;

    /**
     * Stays null after the no-argument constructor, so readers of getmTime must handle null.
     */
    private DateBean mTime;

    private int rateValue;

    private int sportValue;

    private int stepValue;

    private int highValue;

    private int lowValue;

    private int ecgValue;

    private int respValue;

    private int tempValue;

    private double disValue;

    private double calValue;

    /**
     * Set only through setCalcType; no constructor assigns it, so it is zero until that setter
     * runs.
     */
    private int calcType;

    public OriginData() {
    }

    /**
     * Leaves ecgValue, respValue, tempValue, disValue, calValue and calcType at zero.
     */
    public OriginData(String date, int allPackage, int packageNumber, DateBean mTime, int rateValue, int sportValue, int stepValue, int highValue, int lowValue) {
        this.date = date;
        this.allPackage = allPackage;
        this.packageNumber = packageNumber;
        this.mTime = mTime;
        this.rateValue = rateValue;
        this.sportValue = sportValue;
        this.stepValue = stepValue;
        this.highValue = highValue;
        this.lowValue = lowValue;
    }

    public OriginData(String date, int allPackage, int packageNumber, DateBean mTime, int rateValue, int sportValue, int stepValue, int highValue, int lowValue, int ecgValue, int respValue, int tempValue, double disValue, double calValue) {
        this.date = date;
        this.allPackage = allPackage;
        this.packageNumber = packageNumber;
        this.mTime = mTime;
        this.rateValue = rateValue;
        this.sportValue = sportValue;
        this.stepValue = stepValue;
        this.highValue = highValue;
        this.lowValue = lowValue;
        this.ecgValue = ecgValue;
        this.respValue = respValue;
        this.tempValue = tempValue;
        this.disValue = disValue;
        this.calValue = calValue;
    }

    public String getDate() {
        return date;
    }

    public int getAllPackage() {
        return allPackage;
    }

    public int getPackageNumber() {
        return packageNumber;
    }

    public DateBean getmTime() {
        return mTime;
    }

    public int getRateValue() {
        return rateValue;
    }

    public int getSportValue() {
        return sportValue;
    }

    public int getStepValue() {
        return stepValue;
    }

    public int getHighValue() {
        return highValue;
    }

    public int getLowValue() {
        return lowValue;
    }

    public double getDisValue() {
        return disValue;
    }

    public double getCalValue() {
        return calValue;
    }

    public void setAllPackage(int allPackage) {
        this.allPackage = allPackage;
    }

    public void setPackageNumber(int packageNumber) {
        this.packageNumber = packageNumber;
    }

    public void setDisValue(double disValue) {
        this.disValue = disValue;
    }

    public void setCalValue(double calValue) {
        this.calValue = calValue;
    }

    public void setCalcType(int calcType) {
        this.calcType = calcType;
    }
}
