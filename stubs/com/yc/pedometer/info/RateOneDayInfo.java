/*
 * Stand-in for the pedometer band SDK (com.yc.pedometer), which no registry reached here serves.
 * One day's heart rate readings: the latest and their average (rounded down).
 */
package com.yc.pedometer.info;

public class RateOneDayInfo {
    private final String calendar;
    private final int[] rates;

    public RateOneDayInfo(String calendar, int[] rates) {
        this.calendar = calendar;
        this.rates = rates.clone();
    }

    public String getCalendar() {
        return calendar;
    }

    public int getRate() {
        return rates.length == 0 ? 0 : rates[rates.length - 1];
    }

    public int getVerageRate() {
        if (rates.length == 0) {
            return 0;
        }
        long sum = 0;
        for (int r : rates) {
            sum += r;
        }
        return (int) (sum / rates.length);
    }
}
