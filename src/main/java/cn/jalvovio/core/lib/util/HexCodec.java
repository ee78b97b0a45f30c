/*
 * Encodes bytes by looking up each four-bit half in a sixteen-character table.
 */
package cn.jalvovio.core.lib.util;

/**
 * Bytes as lowercase hexadecimal characters, two a byte.
 */
public class HexCodec {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static char[] encodeHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // High half first; the mask drops the sign extension, so byte -1 gives 'f','f'.
            out[2 * i] = DIGITS[(data[i] >>> 4) & 0xf];
            out[2 * i + 1] = DIGITS[data[i] & 0xf];
        }
        return out;
    }
}
