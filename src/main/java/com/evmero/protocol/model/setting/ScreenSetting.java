/*
 * Describes a time window by separate start and end hour and minute fields plus two integer
 * levels, level and otherLevel, with getters, setters and a toString that prints all six.
 */
package com.evmero.protocol.model.setting;

public class ScreenSetting {

    /**
     * None of the time fields is range-checked, so hours outside 0 to 23 or minutes outside 0 to
     * 59 are stored as given.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private int level;

    /**
     * Read and written through getOtherLeverl and setOtherLeverl rather than accessors named after
     * the field.
     */
    private int otherLevel;


    /**
     * Takes the window as four separate ints in start-then-end order, for example 22, 0, 7, 30 for
     * a window from 22:00 to 7:30.
     */
    public ScreenSetting(int startHour, int startMinute, int endHour, int endMinute, int level, int otherLevel) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.level = level;
        this.otherLevel = otherLevel;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public int getLevel() {
        return level;
    }

    public int getOtherLeverl() {
        return otherLevel;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOtherLeverl(int otherLeverl) {
        this.otherLevel = otherLeverl;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    @Override
    public String toString() {
        return "ScreenSetting{" +
                "startHour=" + startHour +
                ", startMinute=" + startMinute +
                ", endHour=" + endHour +
                ", endMinute=" + endMinute +
                ", level=" + level +
                ", otherLeverl=" + otherLevel +
                '}';
    }
}
