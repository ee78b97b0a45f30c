package com.zalvelio.sportwatch.ble.util;

import com.zalvelio.sportwatch.ble.action.bpm.entity.BpmRange;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ParamChecker {

    /**
     * True when value is a real date or time written exactly in pattern, e.g. "08:30" for "HH:mm".
     */
    public static boolean isValidFormat(String value, String pattern) {
        if (value == null || value.length() != pattern.length()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        return format.parse(value, position) != null && position.getIndex() == value.length();
    }

    /**
     * True when both ends lie within the day and start is not after end.
     */
    public static boolean isValidRange(BpmRange start, BpmRange end) {
        return start != null && end != null && start.isValid() && end.isValid()
                && start.getGroupIndex() <= end.getGroupIndex();
    }
}
