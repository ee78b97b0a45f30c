package cc.norvaria.sdk.ble.protocol;

/**
 * Frames the garment sends unasked, each starting with 0xC0, then its kind, and ending with a
 * CRC-8:
 * <ul>
 * <li>timestamp {C0, EF, seconds (4, little-endian), crc}, 7 bytes;</li>
 * <li>body data header {C0, ED, length of the block that follows (4, little-endian), crc}, 7
 * bytes; the block itself arrives in plain packets and ends with its own CRC-8;</li>
 * <li>state {C0, EE, type, value, garment information (15), crc}, 20 bytes.</li>
 * </ul>
 */
public class FrameChecker {
    static final byte HEADER = (byte) 0xC0;
    static final byte TIME_STAMP = (byte) 0xEF;
    static final byte STATE = (byte) 0xEE;
    static final byte BODY_DATA_HEADER = (byte) 0xED;

    static final int SHORT_FRAME_LENGTH = 7;
    static final int STATE_FRAME_LENGTH = 20;

    public static boolean isNonBodyDataFrameLength(byte[] frame) {
        return frame.length == SHORT_FRAME_LENGTH && frame[0] == HEADER;
    }

    public static boolean isStateFrameFrameLength(byte[] frame) {
        return frame.length == STATE_FRAME_LENGTH && frame[0] == HEADER;
    }

    public static boolean isBodyDataHeader(byte[] frame) {
        return frame.length == SHORT_FRAME_LENGTH && frame[0] == HEADER && frame[1] == BODY_DATA_HEADER;
    }

    public static boolean isTimeStamp(byte[] frame) {
        return frame.length == SHORT_FRAME_LENGTH && frame[0] == HEADER && frame[1] == TIME_STAMP;
    }

    public static boolean isStateFrame(byte[] frame) {
        return frame.length == STATE_FRAME_LENGTH && frame[0] == HEADER && frame[1] == STATE;
    }
}
