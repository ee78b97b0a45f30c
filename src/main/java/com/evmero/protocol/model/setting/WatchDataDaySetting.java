/*
 * Carries a day number, a one-day-only flag and a watch data day value for a read request.
 */
package com.evmero.protocol.model.setting;

public class WatchDataDaySetting {

    private int dayInt;
    private boolean onlyReadOneDay;
    /**
     * Set only by the constructor; no setter exists, so it stays fixed once the object is built.
     */
    private int watchDataDay;


    public WatchDataDaySetting(int dayInt, boolean onlyReadOneDay, int watchDataDay) {
        this.dayInt = dayInt;
        this.watchDataDay=watchDataDay;
        this.onlyReadOneDay = onlyReadOneDay;
    }


    public int getDayInt() {
        return dayInt;
    }
    public int getWatchDataDay(){
        return watchDataDay;
    }

    public boolean isReadOneDay() {
        return onlyReadOneDay;
    }

    public void setDayInt(int dayInt) {
        this.dayInt = dayInt;
    }

    public void setOnlyReadOneDay(boolean onlyReadOneDay) {
        this.onlyReadOneDay = onlyReadOneDay;
    }


    /**
     * Prints only the onlyReadOneDay flag.
     */
    @Override
    public String toString() {
        return "ReadOriginSetting{" +
                ", onlyReadOneDay=" + onlyReadOneDay +
                '}';
    }
}
