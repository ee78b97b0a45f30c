package com.seltavik.jkehrvip.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text.
 */
public class DateUtils {

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Now, in epoch milliseconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** Epoch milliseconds as "yyyy-MM-dd HH:mm:ss". */
    public static String getLongTime(long millis) {
        return dateToString(new Date(millis), "yyyy-MM-dd HH:mm:ss");
    }

    /** Epoch milliseconds as "yyyy-MM-dd". */
    public static String getShortTime(long millis) {
        return dateToString(new Date(millis), "yyyy-MM-dd");
    }

    /** Re-writes a date text from one pattern to another. */
    public static String stringToString(String text, String fromPattern, String toPattern) throws ParseException {
        return dateToString(new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(text), toPattern);
    }
}
