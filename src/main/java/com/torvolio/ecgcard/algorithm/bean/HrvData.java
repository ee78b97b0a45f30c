/*
 * Plain holder of HRV measures, all kept as ints without logic.
 */
package com.torvolio.ecgcard.algorithm.bean;

/**
 * details:hrv指标集合
 */

public class HrvData {
    public int sdnn;
    public int rmssd;
    public int pnn50;
    public int lfPower;
    public int hfPower;
    public int lfHfRatio;
}
