/*
 * Carries the parameters of a data read: a day, a position, a one-day-only flag and a watch day,
 * each readable and writable with no range checks.
 */
package com.evmero.protocol.model.setting;

public class ReadOriginSetting {

    private int day, position;
    private boolean onlyReadOneDay;
    private int watchday;


    public ReadOriginSetting(int day, int position, boolean onlyReadOneDay, int watchday) {
        this.day = day;
        this.position = position;
        this.onlyReadOneDay = onlyReadOneDay;
        this.watchday = watchday;
    }

    public int getDay() {
        return day;
    }

    public int getPosition() {
        return position;
    }

    public int getWatchday() {
        return watchday;
    }

    /**
     * Returns the onlyReadOneDay field; its setter is setOnlyReadOneDay, so the getter and setter
     * names differ.
     */
    public boolean isReadOneDay() {
        return onlyReadOneDay;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setOnlyReadOneDay(boolean onlyReadOneDay) {
        this.onlyReadOneDay = onlyReadOneDay;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setWatchday(int watchday) {
        this.watchday = watchday;
    }

    /**
     * The text lists day, position and the one-day flag; watchday does not appear in it.
     */
    @Override
    public String toString() {
        return "ReadOriginSetting{" +
                "day=" + day +
                ", position=" + position +
                ", onlyReadOneDay=" + onlyReadOneDay +
                '}';
    }
}
