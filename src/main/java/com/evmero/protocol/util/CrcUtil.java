package com.evmero.protocol.util;

public class CrcUtil {

    /**
     * CRC-16/CCITT-FALSE (polynomial 0x1021, start 0xFFFF) of the alarm list bytes, as the watch
     * computes it to tell whether the phone's list matches its own.
     */
    public static int getAlarmCrc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
