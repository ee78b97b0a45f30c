/*
 * Two public fields with no checks, both zero until set.
 */
package com.garmetor.wristband;

/**
 * 健康设置：用户的参考收缩压与舒张压，同步血压数据时作为基准
 */
public class HealthConfig {
    public int systolic;
    public int diastolic;
}
