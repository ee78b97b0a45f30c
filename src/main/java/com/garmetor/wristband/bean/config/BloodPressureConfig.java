/*
 * A plain holder: the switch and both pressures are stored as given, with no check that systolic
 * exceeds diastolic.
 */
package com.garmetor.wristband.bean.config;

/**
 * 血压管理：开关与参考收缩压、舒张压
 */
public class BloodPressureConfig {
    private boolean enable;
    private int systolic;
    private int diastolic;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getSystolic() {
        return systolic;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }
}
