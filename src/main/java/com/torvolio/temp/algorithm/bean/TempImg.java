/*
 * Holds a temperature run's smoothed peak and plain mean.
 */
package com.torvolio.temp.algorithm.bean;

/**
 * details: 长数据算法结果：一段体温数据平滑后的最高值与平均值
 */
public class TempImg {
    public float maxTemp;
    public float averageTemp;
}
