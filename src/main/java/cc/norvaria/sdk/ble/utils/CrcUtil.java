package cc.norvaria.sdk.ble.utils;

/**
 * Every frame ends with the CRC-8 (polynomial 0x07, initial value 0) of the bytes before it.
 */
public class CrcUtil {

    /**
     * The CRC-8 of all bytes but the last, which is the place the CRC goes.
     */
    public static byte calcDataCrcInBytes(byte[] frame) {
        int crc = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            crc ^= frame[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1;
            }
        }
        return (byte) crc;
    }

    public static boolean validateCRC8(byte[] frame) {
        return frame != null && frame.length > 1 && calcDataCrcInBytes(frame) == frame[frame.length - 1];
    }
}
