package com.evmero.protocol.model.a;

/**
 * Today's steps, distance in km and energy in kcal, and the step algorithm they come from.
 */
public class SportStepData {

    private int step;

    private double dis;

    private double kcal;

    private int calcType;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public double getDis() {
        return dis;
    }

    public void setDis(double dis) {
        this.dis = dis;
    }

    public double getKcal() {
        return kcal;
    }

    public void setKcal(double kcal) {
        this.kcal = kcal;
    }

    public int getCalcType() {
        return calcType;
    }

    public void setCalcType(int calcType) {
        this.calcType = calcType;
    }
}
