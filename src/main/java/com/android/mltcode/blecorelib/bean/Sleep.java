package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SleepMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One sleep segment. Start and end are minutes relative to midnight of date (yyyy-MM-dd), negative
 * for the evening before.
 */
public class Sleep {

    private SleepMode mode;

    private int startTimestamps;

    private int endTimestamps;

    private String date;

    public SleepMode getMode() {
        return mode;
    }

    public void setMode(SleepMode mode) {
        this.mode = mode;
    }

    public void setStartTimestamps(int startTimestamps) {
        this.startTimestamps = startTimestamps;
    }

    public void setEndTimestamps(int endTimestamps) {
        this.endTimestamps = endTimestamps;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Length of the segment in minutes.
     */
    public int getMinutes() {
        return endTimestamps - startTimestamps;
    }

    /**
     * Start as epoch milliseconds in the phone's time zone.
     */
    public long getStartTime() {
        return midnight() + startTimestamps * 60000L;
    }

    public long getEndTime() {
        return midnight() + endTimestamps * 60000L;
    }

    private long midnight() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
