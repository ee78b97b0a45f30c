package com.seltavik.jkehrvip.utils;

/**
 * Mobile numbers: the check of their form, and their display with a part hidden.
 */
public class PhoneUtils {

    /** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
    public static boolean isMobileNO(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** The text with all but its first three and last four characters shown as *. */
    public static String hidePartOfString(String text) {
        if (text == null || text.length() <= 7) {
            return text;
        }
        StringBuilder hidden = new StringBuilder(text.substring(0, 3));
        for (int i = 3; i < text.length() - 4; i++) {
            hidden.append('*');
        }
        return hidden.append(text.substring(text.length() - 4)).toString();
    }
}
