/*
 * Eight independent flags, all false until set. BandConnection.setSyncConfig hands the object to
 * SyncDataHelper. Each flag is a plain field with its own getter and setter, and setting one never
 * changes another.
 */
package com.garmetor.wristband.bean;

/**
 * 手环支持的同步项
 */
public class SyncConfig {
    private boolean heartRateEnable;
    private boolean oxygenEnable;
    private boolean bloodPressureEnable;
    private boolean respiratoryRateEnable;
    private boolean ultravioletRaysEnable;
    private boolean sleepMonitorEnable;
    private boolean languageSettingEnable;
    private boolean ecgEnable;

    public boolean isHeartRateEnable() {
        return heartRateEnable;
    }

    public void setHeartRateEnable(boolean heartRateEnable) {
        this.heartRateEnable = heartRateEnable;
    }

    public boolean isOxygenEnable() {
        return oxygenEnable;
    }

    public void setOxygenEnable(boolean oxygenEnable) {
        this.oxygenEnable = oxygenEnable;
    }

    public boolean isBloodPressureEnable() {
        return bloodPressureEnable;
    }

    public void setBloodPressureEnable(boolean bloodPressureEnable) {
        this.bloodPressureEnable = bloodPressureEnable;
    }

    public boolean isRespiratoryRateEnable() {
        return respiratoryRateEnable;
    }

    public void setRespiratoryRateEnable(boolean respiratoryRateEnable) {
        this.respiratoryRateEnable = respiratoryRateEnable;
    }

    public boolean isUltravioletRaysEnable() {
        return ultravioletRaysEnable;
    }

    public void setUltravioletRaysEnable(boolean ultravioletRaysEnable) {
        this.ultravioletRaysEnable = ultravioletRaysEnable;
    }

    public boolean isSleepMonitorEnable() {
        return sleepMonitorEnable;
    }

    public void setSleepMonitorEnable(boolean sleepMonitorEnable) {
        this.sleepMonitorEnable = sleepMonitorEnable;
    }

    public boolean isLanguageSettingEnable() {
        return languageSettingEnable;
    }

    public void setLanguageSettingEnable(boolean languageSettingEnable) {
        this.languageSettingEnable = languageSettingEnable;
    }

    public boolean isEcgEnable() {
        return ecgEnable;
    }

    public void setEcgEnable(boolean ecgEnable) {
        this.ecgEnable = ecgEnable;
    }
}
