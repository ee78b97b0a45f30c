package com.android.mltcode.blecorelib.util;

public class CryptoUtils {

    /**
     * Bytes as two-digit upper-case hex joined by separator, e.g. "0A-FF"; "" for null.
     */
    public static String bytesToHexString(byte[] bytes, String separator) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return builder.toString();
    }
}
