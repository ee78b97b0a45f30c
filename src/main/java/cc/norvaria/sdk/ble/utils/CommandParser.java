package cc.norvaria.sdk.ble.utils;

import java.util.zip.CRC32;

/**
 * Commands go out as {0xA0 write or 0xB0 read, id low, id high, length, data..., crc}. The
 * garment answers on the command characteristic:
 * <ul>
 * <li>to a write, {0xA1, id low, id high, status (0 = done), result, crc};</li>
 * <li>to a read, {0xB1, id low, id high, length, payload..., crc}, where length 0 means the
 * read failed.</li>
 * </ul>
 */
public class CommandParser {
    static final byte WRITE_RESPONSE = (byte) 0xA1;
    static final byte READ_RESPONSE = (byte) 0xB1;

    public static boolean isCMDWriteResponse(byte[] data) {
        return data.length >= 6 && data[0] == WRITE_RESPONSE;
    }

    public static boolean isCMDReadResponse(byte[] data) {
        return data.length >= 5 && data[0] == READ_RESPONSE;
    }

    public static boolean isCurrentCommandData(byte[] data, short command) {
        return data[1] == (byte) command && data[2] == (byte) (command >> 8);
    }

    public static boolean isCMDWriteError(byte[] data) {
        return data[3] != 0;
    }

    /**
     * Whether a read response lacks the expected payload length.
     */
    public static boolean isCMDReadError(byte[] data, int expectedLength) {
        return (data[3] & 0xFF) != expectedLength || data.length < expectedLength + 5;
    }

    /**
     * Seconds since the epoch, little-endian.
     */
    public static byte[] get_BleCmd_time() {
        int seconds = (int) (System.currentTimeMillis() / 1000);
        return new byte[]{(byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24)};
    }

    /**
     * The password that opens the garment: the CRC-32 of its serial number, little-endian.
     */
    public static byte[] generateSNPassWord(byte[] sn) {
        CRC32 crc32 = new CRC32();
        crc32.update(sn);
        long value = crc32.getValue();
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
