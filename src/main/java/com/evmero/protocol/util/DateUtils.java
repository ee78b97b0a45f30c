package com.evmero.protocol.util;

import com.evmero.protocol.model.data.DateBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the SDK passes them around: "yyyy-MM-dd", with times "yyyy-MM-dd HH:mm" or
 * "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

    private static final String DAY = "yyyy-MM-dd";
    private static final String MINUTE = "yyyy-MM-dd HH:mm";
    private static final String SECOND = "yyyy-MM-dd HH:mm:ss";

    public static String getToday() {
        return getoffetday(0);
    }

    public static String getYesterday() {
        return getoffetday(-1);
    }

    public static String getBeforeYesterday() {
        return getoffetday(-2);
    }

    /**
     * The date offset days from today, e.g. -1 for yesterday.
     */
    public static String getoffetday(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(DAY, Locale.US).format(calendar.getTime());
    }

    /**
     * The bean of a "yyyy-MM-dd" date at midnight.
     */
    public static com.evmero.protocol.model.datas.DateBean getDateBean(String date) {
        String[] parts = date.split("-");
        return new com.evmero.protocol.model.datas.DateBean(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]), 0, 0);
    }

    /**
     * True for a real date written as "yyyy-MM-dd HH:mm" (or with seconds, or without time).
     */
    public static boolean isDateVailt(String date) {
        return parse(date) != null;
    }

    /**
     * True when the bean holds a real calendar date and time of day.
     */
    public static boolean isDateVailt(DateBean bean) {
        return bean != null && isDateVailt(bean.getDateAndClockForDb());
    }

    /**
     * True for a real "yyyy-MM-dd HH:mm:ss" time from 2000 on that is not in the future, as a
     * sport-mode session must be.
     */
    public static boolean isDateVailtSportModel(String date) {
        Date time = parse(date);
        if (time == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return calendar.get(Calendar.YEAR) >= 2000 && !time.after(new Date());
    }

    /**
     * Whole days from the first date to the second, both "yyyy-MM-dd"; negative when the second is
     * earlier, 0 when either cannot be read.
     */
    public static int getDiffDaybetweenDate(String from, String to) {
        Date a = parse(from);
        Date b = parse(to);
        if (a == null || b == null) {
            return 0;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        long utcA = ca.getTimeInMillis() + ca.get(Calendar.ZONE_OFFSET) + ca.get(Calendar.DST_OFFSET);
        long utcB = cb.getTimeInMillis() + cb.get(Calendar.ZONE_OFFSET) + cb.get(Calendar.DST_OFFSET);
        return (int) ((utcB - utcA) / (24L * 60 * 60 * 1000));
    }

    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        String pattern = date.length() == SECOND.length() ? SECOND : date.length() == MINUTE.length() ? MINUTE : DAY;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return date.length() == pattern.length() ? format.parse(date) : null;
        } catch (ParseException e) {
            return null;
        }
    }
}
