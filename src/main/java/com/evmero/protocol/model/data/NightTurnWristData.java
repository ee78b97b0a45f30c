/*
 * Mutable bean for the night raise-to-wake state: an NTStatus outcome, a flag for whether custom
 * times are supported, the on/off flag, a start and end DateBean, and the current and default
 * level. Each of the seven fields has a plain getter and setter, and nothing is validated.
 */
package com.evmero.protocol.model.data;

import com.evmero.protocol.operate.NightTurnWristOperate;

/**
 * Raise-to-wake at night as the watch reports it.
 */
public class NightTurnWristData {

    private NightTurnWristOperate.NTStatus oprateStauts;

    /**
     * Whether the watch allows custom start and end times; startTime and endTime are the fields
     * that such a window fills.
     */
    private boolean supportCustomSettingTime;

    private boolean nightTureWirsteStatusOpen;

    private DateBean startTime;

    private DateBean endTime;

    /**
     * Current level, kept separately from defaultLevel below.
     */
    private int level;

    private int defaultLevel;

    public NightTurnWristOperate.NTStatus getOprateStauts() {
        return oprateStauts;
    }

    public void setOprateStauts(NightTurnWristOperate.NTStatus oprateStauts) {
        this.oprateStauts = oprateStauts;
    }

    public boolean isSupportCustomSettingTime() {
        return supportCustomSettingTime;
    }

    public void setSupportCustomSettingTime(boolean supportCustomSettingTime) {
        this.supportCustomSettingTime = supportCustomSettingTime;
    }

    public boolean isNightTureWirsteStatusOpen() {
        return nightTureWirsteStatusOpen;
    }

    public void setNightTureWirsteStatusOpen(boolean nightTureWirsteStatusOpen) {
        this.nightTureWirsteStatusOpen = nightTureWirsteStatusOpen;
    }

    public DateBean getStartTime() {
        return startTime;
    }

    public void setStartTime(DateBean startTime) {
        this.startTime = startTime;
    }

    public DateBean getEndTime() {
        return endTime;
    }

    public void setEndTime(DateBean endTime) {
        this.endTime = endTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDefaultLevel() {
        return defaultLevel;
    }

    public void setDefaultLevel(int defaultLevel) {
        this.defaultLevel = defaultLevel;
    }
}
