/*
 * Holds a calendar date and time of day as plain ints, formats them as text, and converts them to
 * a java.util.Date. The constructors with five or more arguments chain to the six-argument one.
 * The two-argument constructor leaves the date fields at 0. The month-day constructor takes its
 * year from the phone's clock. The formatters build on one another, and toString uses the longest
 * one.
 */
package com.evmero.protocol.model.data;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date and time of day as the watch sends them, month 1..12.
 */
public class DateBean {

    private int year;

    private int month;

    private int day;

    private int hour;

    private int minute;

    private int second;

    public DateBean() {
    }

    /**
     * year, month and day stay 0 here, so getDateForDb on such an object prints 0000-00-00.
     */
    public DateBean(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * A time without year, as in sleep records: the year is the current one, or the one before when
     * the date would otherwise lie more than a day ahead.
     */
    public DateBean(int month, int day, int hour, int minute) {
        this(getSysYear(), month, day, hour, minute);
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.DAY_OF_MONTH, 1);
        // Example: if today is 1 March and the watch sends 30 December, that date in the current
        // year lies months ahead, so year drops by one. A time from today or tomorrow keeps the
        // current year.
        if (getUtilDate().after(limit.getTime())) {
            year--;
        }
    }

    public DateBean(int year, int month, int day, int hour, int minute) {
        // Seconds default to 0, so formatted output ends in :00 for objects built this way.
        this(year, month, day, hour, minute, 0);
    }

    public DateBean(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * Reads the phone's clock in the default time zone on every call, so two calls around midnight
     * on the last day of a year can disagree.
     */
    public static int getSysYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getSysHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getSysMiute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /**
     * "yyyy-MM-dd".
     */
    public String getDateForDb() {
        // Example: year 7, month 3, day 9 gives 0007-03-09. Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * "yyyy-MM-dd HH:mm".
     */
    public String getDateAndClockForDb() {
        return getDateForDb() + String.format(Locale.US, " %02d:%02d", hour, minute);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public String getDateAndClockForSleepSecond() {
        return getDateAndClockForDb() + String.format(Locale.US, ":%02d", second);
    }

    /**
     * The moment in the phone's time zone.
     */
    public Date getUtilDate() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the milliseconds and any other fields, so beans with equal values always
        // produce equal Dates.
        calendar.clear();
        // Calendar months start at 0, hence month - 1. Calendar is lenient by default, so
        // out-of-range values roll over instead of throwing.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTime();
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    @Override
    public String toString() {
        return getDateAndClockForSleepSecond();
    }
}
