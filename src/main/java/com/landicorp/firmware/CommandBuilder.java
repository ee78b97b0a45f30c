package com.landicorp.firmware;

import com.landicorp.update.core.FrameCodec;
import com.landicorp.update.core.TlvItem;

/**
 * The firmware update commands of FrameCodec, framed for the BLE link:
 * ['L']['B'][payload length, 2 bytes big-endian][payload][CRC16, 2 bytes big-endian].
 * The payload is an APDU (request) or TLVs plus a status word (reply).
 * Launch: INS A0, P1 00, with the image size (DF40), its CRC32 (DF41) and the full-update and
 * reset-first flags (DF47, DF48); the reply carries the frame to resume from (DF46) and the largest
 * package the band takes (DF42). Data: INS A0, P1 01, as FrameCodec builds it. Complete: INS A0,
 * P1 02.
 */
public class CommandBuilder extends FrameCodec {

    private static final int HEADER_LENGTH = 4;
    private static final int TRAILER_LENGTH = 2;

    public CommandBuilder(byte[] firmware) {
        super(firmware);
    }

    public byte[] buildLaunch(boolean fullUpdate, boolean resetFirst) {
        int size = data.length;
        int crc = crc32(data, 0, data.length);
        requestTlvs.clear();
        requestTlvs.put(new TlvItem((short) 0xDF40, 4, intBytes(size)));
        requestTlvs.put(new TlvItem((short) 0xDF41, 4, intBytes(crc)));
        requestTlvs.put(new TlvItem((short) 0xDF47, 1, new byte[]{(byte) (fullUpdate ? 1 : 0)}));
        requestTlvs.put(new TlvItem((short) 0xDF48, 1, new byte[]{(byte) (resetFirst ? 1 : 0)}));
        return apdu(0x00, 0x00, requestTlvs.encode());
    }

    /**
     * The next chunk of at most size bytes from the current position.
     */
    public byte[] buildTransferData(int size) {
        return readChunk(size);
    }

    public byte[] buildComplete() {
        return apdu(0x02, 0x00, new byte[0]);
    }

    /**
     * Moves the chunk position to firmwarePos, the start of frame framePos.
     */
    public void setPosition(int firmwarePos, short framePos) {
        offset = firmwarePos;
    }

    public byte[] encodeFrame(byte[] payload, int off, int len) {
        byte[] frame = new byte[HEADER_LENGTH + len + TRAILER_LENGTH];
        frame[0] = 'L';
        frame[1] = 'B';
        frame[2] = (byte) (len >> 8);
        frame[3] = (byte) len;
        System.arraycopy(payload, off, frame, HEADER_LENGTH, len);
        int crc = crc16(frame, 0, HEADER_LENGTH + len);
        frame[HEADER_LENGTH + len] = (byte) (crc >> 8);
        frame[HEADER_LENGTH + len + 1] = (byte) crc;
        return frame;
    }

    /**
     * Checks the frame and reads its status word and TLVs; false for a broken frame.
     */
    public boolean parseResult(byte[] frame, int off, int len) {
        if (len < HEADER_LENGTH + TRAILER_LENGTH || frame[off] != 'L' || frame[off + 1] != 'B') {
            return false;
        }
        int payload = readLength(frame, off + 2, 2);
        if (HEADER_LENGTH + payload + TRAILER_LENGTH != len) {
            return false;
        }
        int crc = readLength(frame, off + HEADER_LENGTH + payload, 2);
        if (crc != crc16(frame, off, HEADER_LENGTH + payload)) {
            return false;
        }
        byte[] body = new byte[payload];
        System.arraycopy(frame, off + HEADER_LENGTH, body, 0, payload);
        return checkResponse(body, 0, payload);
    }

    public short getErrorStatus() {
        return getStatus();
    }

    /**
     * The big-endian number in size bytes at offset.
     */
    public static int readLength(byte[] bytes, int offset, int size) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }

    private static byte[] apdu(int p1, int p2, byte[] body) {
        byte[] buf = new byte[7 + body.length];
        buf[0] = (byte) 0xFF;
        buf[1] = (byte) 0xA0;
        buf[2] = (byte) p1;
        buf[3] = (byte) p2;
        buf[4] = (byte) (body.length >> 8);
        buf[5] = (byte) body.length;
        System.arraycopy(body, 0, buf, 6, body.length);
        return buf;
    }

    private static byte[] intBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * CRC-16/CCITT-FALSE.
     */
    private static int crc16(byte[] bytes, int offset, int len) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + len; i++) {
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
