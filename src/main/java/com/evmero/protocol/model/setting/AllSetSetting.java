/*
 * Holds one all-set command as an immutable value: the constructor takes every field and only
 * getters follow, so changing the window needs a new instance.
 */
package com.evmero.protocol.model.setting;

import com.evmero.protocol.model.enums.EAllSetType;

/**
 * An all-set command: the feature, the operation, its time window and switch.
 */
public class AllSetSetting {

    private final EAllSetType type;

    /**
     * Kept as a raw int exactly as passed; nothing here checks its range.
     */
    private final int oprate;

    private final int startHour;

    private final int startMinute;

    private final int endHour;

    private final int endMinute;

    /**
     * An int rather than a boolean, passed through unchanged.
     */
    private final int openState;

    /**
     * No check that the end comes after the start or that the hours and minutes are in range.
     */
    public AllSetSetting(EAllSetType type, int oprate, int startHour, int startMinute, int endHour, int endMinute, int openState) {
        this.type = type;
        this.oprate = oprate;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.openState = openState;
    }

    public EAllSetType getType() {
        return type;
    }

    public int getOprate() {
        return oprate;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public int getOpenState() {
        return openState;
    }
}
