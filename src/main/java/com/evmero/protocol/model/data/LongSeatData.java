/*
 * Plain mutable bean with seven fields and a getter and setter for each; the setters store values
 * exactly as given, so hour and minute ranges are not checked here.
 */
package com.evmero.protocol.model.data;

import com.evmero.protocol.operate.LongSeatOperater;

/**
 * Long-sitting reminder as the watch reports it: window, minutes of sitting before a reminder.
 */
public class LongSeatData {

    private LongSeatOperater.LSStatus status;

    private boolean open;

    /**
     * The window start is split into separate hour and minute ints; endHour and endMinute below
     * mark its end the same way.
     */
    private int startHour;

    private int startMinute;

    private int endHour;

    private int endMinute;

    /**
     * The reminder threshold; whatever the setter receives is stored, including zero or a negative
     * number.
     */
    private int threshold;

    public LongSeatOperater.LSStatus getStatus() {
        return status;
    }

    public void setStatus(LongSeatOperater.LSStatus status) {
        this.status = status;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
}
