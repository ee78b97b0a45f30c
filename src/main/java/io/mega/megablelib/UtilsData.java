/*
 * Byte helpers for the SDK: hex and unsigned views of frames, joining and slicing of sub packets,
 * big-endian int encoding and epoch-seconds formatting; each returns a new array or string and
 * leaves its input as it was.
 */
package io.mega.megablelib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

class UtilsData {

    static String bytesToHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xFF keeps a negative byte as two digits, e.g. -1 gives "FF"; the space
            // after the last byte is trimmed off.
            sb.append(String.format("%02X ", b & 0xFF));
        }
        return sb.toString().trim();
    }

    static int[] bytesToUint8Array(byte[] data) {
        int[] result = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[i] & 0xFF;
        }
        return result;
    }

    static String intsJoin(int[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * @param time seconds since the epoch
     */
    static String stampToDate(long time) {
        // Times 1000 because Date takes milliseconds; the text is in the phone's default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time * 1000));
    }

    /**
     * Joins the sub packets in the order of their serial numbers.
     */
    static byte[] concat(HashMap<Integer, byte[]> packets) {
        byte[] result = new byte[0];
        // The TreeMap copy sorts the keys ascending, so serial 2 comes before 10 whatever order
        // the HashMap iterates in; an empty map gives an empty array.
        for (byte[] packet : new TreeMap<>(packets).values()) {
            result = concat(result, packet);
        }
        return result;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    static byte[] subBytes(byte[] data, int start, int length) {
        byte[] result = new byte[length];
        // Throws when start plus length runs past the end of data.
        System.arraycopy(data, start, result, 0, length);
        return result;
    }

    /**
     * Big-endian.
     */
    static byte[] intToByte4(int value) {
        // E.g. 0x01020304 gives {01, 02, 03, 04}; each cast keeps the low eight bits of its shift.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
