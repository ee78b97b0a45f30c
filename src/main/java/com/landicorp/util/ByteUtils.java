/*
 * Converts between bytes, hex text and big-endian integers.
 */
package com.landicorp.util;

/**
 * Byte conversions of the band SDK; numbers are big-endian.
 */
public class ByteUtils {

    public static String byteArray2HexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // The 0xFF mask turns a negative byte such as -1 into "FF" rather than a sign-extended
            // value.
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    public static byte[] hexString2ByteArray(String hex) {
        // Blanks are removed first. With an odd count of characters the last one is dropped, and
        // any non-hex pair throws NumberFormatException.
        String clean = hex == null ? "" : hex.replace(" ", "");
        byte[] bytes = new byte[clean.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(clean.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static byte[] hex2byte(String hex) {
        return hexString2ByteArray(hex);
    }

    public static byte[] intToByteArray(int value) {
        // Each cast keeps the low 8 bits, so 258 becomes 00 00 01 02.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] shortToByteArray(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * The bytes as one big-endian number, e.g. {0x01, 0x02} gives 258.
     */
    public static int bytesToInt(byte[] bytes) {
        // An empty array gives 0. With more than four bytes, the earliest ones are shifted out, so
        // only the last four count.
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
