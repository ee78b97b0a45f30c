/*
 * Reads unsigned integers of up to four bytes in either byte order.
 */
package com.garmetor.wristband.util;

/**
 * 从字节数组读出整数
 */
public class BytesReader {

    /**
     * 读出 length 个字节(最多 4 个)组成的无符号整数
     *
     * @param littleEndian true 时低位在前
     */
    public static int readInt(byte[] data, int offset, int length, boolean littleEndian) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            // Little-endian reads the bytes from last to first. Example: {0x01, 0x02} gives 0x0102
            // big-endian and 0x0201 little-endian. Four bytes with the top bit set come out
            // negative as an int.
            int b = data[offset + (littleEndian ? length - 1 - i : i)] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    public static int toInt(byte[] data, boolean littleEndian) {
        return readInt(data, 0, data.length, littleEndian);
    }
}
