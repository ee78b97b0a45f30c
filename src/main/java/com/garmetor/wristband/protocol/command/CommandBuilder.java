/*
 * Builds outgoing frames and header-only acknowledgement frames. The body holds the two type
 * bytes, a two-byte data length and the data. The eight-byte header carries the magic byte, flags,
 * body length, body CRC and sequence. CommandSender also uses crc16 to check received frames.
 */
package com.garmetor.wristband.protocol.command;

/**
 * 组帧。头部 8 字节：[0xAB, 标志, 长度高位, 长度低位, CRC 高位, CRC 低位, 序号高位, 序号低位]，
 * 标志 0x10 为确认，0x20 为出错；内容：[大类, 0x00, 小类, 数据长度高位, 数据长度低位, 数据]。
 * CRC 为内容的 CRC-16/CCITT。
 */
public class CommandBuilder {
    public static final byte MAGIC = (byte) 0xAB;
    public static final int FLAG_ACK = 0x10;
    public static final int FLAG_ERROR = 0x20;
    public static final int HEADER_LENGTH = 8;
    public static final int BODY_HEADER_LENGTH = 5;

    public static byte[] build(int sequence, byte majorType, byte minorType, byte[] data) {
        // Null data leaves the body with only its 5-byte header, and body byte 1 stays 0. Example:
        // data {7} gives a 6-byte body and a 14-byte frame.
        int dataLength = data == null ? 0 : data.length;
        byte[] payload = new byte[BODY_HEADER_LENGTH + dataLength];
        payload[0] = majorType;
        payload[2] = minorType;
        payload[3] = (byte) (dataLength >> 8);
        payload[4] = (byte) dataLength;
        if (dataLength > 0) {
            System.arraycopy(data, 0, payload, BODY_HEADER_LENGTH, dataLength);
        }
        byte[] frame = new byte[HEADER_LENGTH + payload.length];
        // Command frames carry flags 0, and the CRC covers only the body.
        writeHeader(frame, 0, payload.length, crc16(payload, 0, payload.length), sequence);
        System.arraycopy(payload, 0, frame, HEADER_LENGTH, payload.length);
        return frame;
    }

    /**
     * 确认帧：只有头部，error 为 true 时带出错标志
     */
    public static byte[] buildDataCheck(boolean error, int sequence) {
        byte[] frame = new byte[HEADER_LENGTH];
        // Length and CRC are 0 because the frame has no body.
        writeHeader(frame, FLAG_ACK | (error ? FLAG_ERROR : 0), 0, 0, sequence);
        return frame;
    }

    private static void writeHeader(byte[] frame, int flags, int length, int crc, int sequence) {
        frame[0] = MAGIC;
        frame[1] = (byte) flags;
        // All fields are big-endian and cut to 16 bits, so sequence 0x10005 is written as 0x0005.
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) length;
        frame[4] = (byte) (crc >> 8);
        frame[5] = (byte) crc;
        frame[6] = (byte) (sequence >> 8);
        frame[7] = (byte) sequence;
    }

    public static int crc16(byte[] data, int offset, int length) {
        // Starts at 0xFFFF and uses polynomial 0x1021, most significant bit first, with no final
        // XOR. The final mask is needed because crc grows past 16 bits while shifting.
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
