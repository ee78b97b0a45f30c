/*
 * Computes a 16-bit CRC over a byte array, most significant bit first, starting from all ones with
 * polynomial 4129 (0x1021) and no final XOR, returned as a signed short.
 */
package com.landicorp.protocol;

public class Crc16 {
    private int polynomial = 4129;

    public short computeCrc(byte[] bytes) {
        short crc = (short) -1;
        for (byte b : bytes) {
            crc = (short) (crc ^ (b << 8));
            for (int i = 0; i < 8; i++) {
                if ((32768 & crc) != 0) {
                    crc = (short) ((crc << 1) ^ polynomial);
                } else {
                    crc = (short) (crc << 1);
                }
            }
        }
        return crc;
    }
}
