/*
 * Holds an on/off switch, a start and end time as DateBean values and an integer level, all
 * mutable through getters and setters without validation.
 */
package com.evmero.protocol.model.setting;

import com.evmero.protocol.model.datas.DateBean;

public class NightTurnWristSetting {

    boolean open;

    DateBean startTime;
    DateBean endTime;
    int level;


    /**
     * Leaves open false, both times null and level 0 until the setters fill them.
     */
    public NightTurnWristSetting(){}
    /**
     * Stores the given objects as they are; no date check is made here, unlike WomenSetting.
     */
    public NightTurnWristSetting( boolean open, DateBean startTime, DateBean endTime, int level) {
        this.open = open;

        this.startTime = startTime;
        this.endTime = endTime;
        this.level = level;
    }

    public DateBean getEndTime() {
        return endTime;
    }

    public int getLevel() {
        return level;
    }

    public DateBean getStartTime() {
        return startTime;
    }


    public boolean isOpen() {
        return open;
    }

    public void setEndTime(DateBean endTime) {
        this.endTime = endTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }


    public void setOpen(boolean open) {
        this.open = open;
    }


    public void setStartTime(DateBean startTime) {
        this.startTime = startTime;
    }

    /**
     * Embeds each DateBean through its own toString, so a null time prints as the text null.
     */
    @Override
    public String toString() {
        return "NightTurnWristSetting{" +
                "isOpen=" + open +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", level=" + level +
                '}';
    }
}
