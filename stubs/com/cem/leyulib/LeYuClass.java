/*
 * Stand-in for the LeYu meter SDK (com.cem.leyulib), which no registry reached here serves.
 * It buffers the notification bytes the driver hands it and decodes whole frames into
 * readings for the registered callback. The vendor's wire format is not known here, so this
 * stand-in reads its own plain frame, 4 bytes each:
 *   0xAA, kind (0x01 live reading, 0x02 logged reading), temperature as a signed big-endian
 *   16-bit number of tenths of a degree Celsius (0x01 0x6D = 36.5).
 * Bytes before a 0xAA and frames of another kind are dropped; a frame split over several
 * notifications is joined.
 */
package com.cem.leyulib;

import java.io.ByteArrayOutputStream;

public class LeYuClass {
    private static final int SYNC = 0xAA;
    private static final int FRAME_LENGTH = 4;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private LeYuDataCallback callback;

    public void setMultimeterDataCallback(LeYuDataCallback callback) {
        this.callback = callback;
    }

    public synchronized void AddMeterBuffer(byte[] data) {
        if (data == null) {
            return;
        }
        buffer.write(data, 0, data.length);
        byte[] bytes = buffer.toByteArray();
        int pos = 0;
        while (pos < bytes.length) {
            if ((bytes[pos] & 0xFF) != SYNC) {
                pos++;
                continue;
            }
            if (bytes.length - pos < FRAME_LENGTH) {
                break;
            }
            int kind = bytes[pos + 1] & 0xFF;
            float temp = (short) (((bytes[pos + 2] & 0xFF) << 8) | (bytes[pos + 3] & 0xFF)) / 10f;
            pos += FRAME_LENGTH;
            Object reading = null;
            if (kind == 0x01) {
                reading = new LeYuRealData(temp);
            } else if (kind == 0x02) {
                reading = new LeYuDataLog(temp);
            }
            if (reading != null && callback != null) {
                callback.onData(reading);
            }
        }
        buffer.reset();
        buffer.write(bytes, pos, bytes.length - pos);
    }
}
