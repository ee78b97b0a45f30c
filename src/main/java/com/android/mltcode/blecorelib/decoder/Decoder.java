/*
 * Turns a stream of notification byte arrays into CommandPackets and keeps an incomplete frame in
 * a buffer between calls. decode appends the new bytes to the buffer, cuts every complete frame
 * off the front, and keeps any remainder that starts a frame. reset clears the buffer;
 * DeviceControl calls it whenever a link is opened or closed.
 */
package com.android.mltcode.blecorelib.decoder;

import com.android.mltcode.blecorelib.wristband.CommandPacket;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reassembles the band's frames from notifications. A frame is
 * [0xAB][command id][1 = acknowledge wanted][payload length, 2 bytes little-endian][payload] and
 * may span several notifications; a notification that starts outside a frame and not with 0xAB is
 * dropped.
 */
public class Decoder {

    public static final int HEADER = 0xAB;

    public static final int HEADER_LENGTH = 5;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public synchronized List<CommandPacket> decode(byte[] notification) {
        List<CommandPacket> packets = new ArrayList<>();
        if (notification == null || notification.length == 0) {
            return packets;
        }
        if (buffer.size() == 0 && (notification[0] & 0xFF) != HEADER) {
            return packets;
        }
        buffer.write(notification, 0, notification.length);
        byte[] bytes = buffer.toByteArray();
        int start = 0;
        while (bytes.length - start >= HEADER_LENGTH && (bytes[start] & 0xFF) == HEADER) {
            // The length is little-endian: bytes 0x14 0x00 give 20, and 0x00 0x01 give 256.
            int length = (bytes[start + 3] & 0xFF) | ((bytes[start + 4] & 0xFF) << 8);
            // The frame is not complete yet, so the loop stops and the bytes are kept for the next
            // notification.
            if (bytes.length - start < HEADER_LENGTH + length) {
                break;
            }
            byte[] data = new byte[length];
            System.arraycopy(bytes, start + HEADER_LENGTH, data, 0, length);
            packets.add(new CommandPacket(bytes[start + 1], bytes[start + 2], data));
            start += HEADER_LENGTH + length;
        }
        buffer.reset();
        // Leftover bytes are kept only when they start with 0xAB. A leftover "AB 05 01" is kept,
        // and the next notification completes its header.
        if (start < bytes.length && (bytes[start] & 0xFF) == HEADER) {
            buffer.write(bytes, start, bytes.length - start);
        }
        return packets;
    }

    public synchronized void reset() {
        buffer.reset();
    }
}
