package com.zalvelio.sportwatch.ble.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

    /**
     * A new format for the pattern each call, since SimpleDateFormat is not thread-safe.
     */
    public static SimpleDateFormat getDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }
}
