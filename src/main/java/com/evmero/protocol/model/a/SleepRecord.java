/*
 * Holds one night of sleep. The full constructor stores the decoded values and fixes date from the
 * fall-asleep time. The deep and light sleep getters derive minutes by counting characters in
 * sleepLine. The no-argument constructor leaves every field at its default, so date and sleepLine
 * stay null and both minute getters return 0.
 */
package com.evmero.protocol.model.a;

import com.evmero.protocol.model.data.DateBean;

import java.util.Calendar;
import java.util.Locale;

/**
 * One sleep record. sleepLine is the sleep curve, one character per five minutes from falling
 * asleep: '0' deep sleep, '1' light sleep, '2' awake. Times are in minutes.
 */
public class SleepRecord {

    private String date;

    private int cali;

    private int sleepQulity;

    private int wakeCount;

    private int insertFlagMinutes;

    private int insertMaxMinutes;

    private int allSleepTime;

    private String sleepLine;

    private DateBean sleepDown;

    private DateBean sleepUp;

    public SleepRecord() {
    }

    public SleepRecord(int cali, int sleepQulity, int wakeCount, int insertFlagMinutes, int insertMaxMinutes,
              int allSleepTime, String sleepLine, DateBean sleepDown, DateBean sleepUp) {
        this.cali = cali;
        this.sleepQulity = sleepQulity;
        this.wakeCount = wakeCount;
        this.insertFlagMinutes = insertFlagMinutes;
        this.insertMaxMinutes = insertMaxMinutes;
        this.allSleepTime = allSleepTime;
        this.sleepLine = sleepLine;
        this.sleepDown = sleepDown;
        this.sleepUp = sleepUp;
        // Must come after sleepDown is assigned. A null sleepDown makes getSleepDate throw
        // NullPointerException.
        this.date = getSleepDate(sleepDown);
    }

    /**
     * The day a sleep belongs to: the day after for sleep that starts at noon or later, else the
     * day it starts.
     */
    public static String getSleepDate(DateBean sleepDown) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time of day and milliseconds, so only the year, month and day
        // set next matter.
        calendar.clear();
        calendar.set(sleepDown.getYear(), sleepDown.getMonth() - 1, sleepDown.getDay());
        // Example: falling asleep at 22:10 on the last day of a year gives hour 22, so one day is
        // added. Calendar then carries the date over to the first day of the next year. Falling
        // asleep at 01:30 keeps the same day.
        if (sleepDown.getHour() >= 12) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Locale.US keeps the digits ASCII whatever the phone's locale. Calendar months are
        // 0-based, hence the + 1.
        return String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public String getDate() {
        return date;
    }

    public int getSleepQulity() {
        return sleepQulity;
    }

    public DateBean getSleepDown() {
        return sleepDown;
    }

    public DateBean getSleepUp() {
        return sleepUp;
    }

    public int getAllSleepTime() {
        return allSleepTime;
    }

    public int getDeepSleepTime() {
        // Example: sleepLine "00112" holds two '0' slots, so 2 * 5 = 10 minutes. Awake '2' slots
        // are counted by neither this getter nor getLowSleepTime.
        return countSlots('0') * 5;
    }

    public int getLowSleepTime() {
        return countSlots('1') * 5;
    }

    private int countSlots(char state) {
        int count = 0;
        // The null test sits in the loop condition, so a null sleepLine yields 0 instead of
        // throwing.
        for (int i = 0; sleepLine != null && i < sleepLine.length(); i++) {
            if (sleepLine.charAt(i) == state) {
                count++;
            }
        }
        return count;
    }

    @Override
    public String toString() {
        return "SleepData{" +
                "date='" + date + '\'' +
                ", cali=" + cali +
                ", sleepQulity=" + sleepQulity +
                ", wakeCount=" + wakeCount +
                ", insertFlagMinutes=" + insertFlagMinutes +
                ", insertMaxMinutes=" + insertMaxMinutes +
                ", allSleepTime=" + allSleepTime +
                ", sleepLine='" + sleepLine + '\'' +
                ", sleepDown=" + sleepDown +
                ", sleepUp=" + sleepUp +
                '}';
    }
}
