package com.seltavik.jkehrvip.utils;

/**
 * Text checks.
 */
public class StringUtils {

    /** True for null and for text of only white space. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
