/*
 * Holds the immutable result of one all-set exchange. It stores the feature type, start and end
 * times as separate hour and minute ints, an int switch state, a status and an int operation code.
 * Values are kept exactly as given, with no range checks and no check that the end comes after the
 * start.
 */
package com.evmero.protocol.model.data;

import com.evmero.protocol.model.enums.EAllSetStatus;
import com.evmero.protocol.model.enums.EAllSetType;

/**
 * Outcome of an all-set exchange: the feature, its time window, switch and operation.
 */
public class AllSetResult {

    private final EAllSetType type;

    private final int startHour;

    private final int startMinute;

    private final int endHour;

    private final int endMinute;

    private final int openState;

    private final EAllSetStatus status;

    private final int oprate;

    /**
     * Parameter order differs from field order: startMinute comes first and startHour comes after
     * openState. Positional callers must follow this signature, not the field list, or hours and
     * minutes get swapped silently.
     */
    public AllSetResult(EAllSetType type, int startMinute, int endHour, int endMinute, int openState, int startHour,
                        EAllSetStatus status, int oprate) {
        this.type = type;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.openState = openState;
        this.status = status;
        this.oprate = oprate;
    }

    public EAllSetType getType() {
        return type;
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

    public EAllSetStatus getStatus() {
        return status;
    }

    public int getOprate() {
        return oprate;
    }
}
