/*
 * Holds the long-sitting reminder as an immutable value: the active window as separate hours and
 * minutes, the threshold and the switch, all fixed by the constructor.
 */
package com.evmero.protocol.model.setting;

/**
 * Long-sitting reminder: window, minutes of sitting before a reminder, and its switch.
 */
public class LongSeatSetting {

    private final int startHour;

    private final int startMiute;

    private final int endHour;

    private final int endMinute;

    private final int threshold;

    private final boolean open;

    /**
     * The arguments come in the order start hour, start minute, end hour, end minute, threshold,
     * open. No range or order check is made.
     */
    public LongSeatSetting(int startHour, int startMiute, int endHour, int endMinute, int threshold, boolean open) {
        this.startHour = startHour;
        this.startMiute = startMiute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.threshold = threshold;
        this.open = open;
    }

    public int getStartHour() {
        return startHour;
    }

    /**
     * Returns the start minute; the getter keeps the field's spelling.
     */
    public int getStartMiute() {
        return startMiute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public int getThreshold() {
        return threshold;
    }

    public boolean isOpen() {
        return open;
    }
}
