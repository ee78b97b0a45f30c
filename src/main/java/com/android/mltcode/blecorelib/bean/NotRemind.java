/*
 * Do-not-disturb settings handed to onNotRemindReceied for the NOT_REMIND mode. opened holds the
 * switch, and the four int fields hold the window.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

/**
 * Do-not-disturb window.
 */
public class NotRemind {

    private SwithMode opened;

    /**
     * Hour and minute are kept apart, so 22:30 is startHour 22 and startMin 30. A window that
     * crosses midnight, such as 22:30 to 07:00, has an end earlier than its start.
     */
    private int startHour;

    private int startMin;

    private int endHour;

    private int endMin;

    public SwithMode getOpened() {
        return opened;
    }

    public void setOpened(SwithMode opened) {
        this.opened = opened;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }
}
