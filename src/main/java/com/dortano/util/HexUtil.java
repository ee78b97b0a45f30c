package com.dortano.util;

public class HexUtil {
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The low byte of the sum of len bytes from offset.
     */
    public static byte checksum(byte[] data, int offset, int len) {
        int sum = 0;
        for (int i = offset; i < offset + len; i++) {
            sum += data[i] & 0xFF;
        }
        return (byte) sum;
    }
}
