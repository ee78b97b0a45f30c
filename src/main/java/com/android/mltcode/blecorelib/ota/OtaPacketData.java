/*
 * Holds a firmware image and hands it out in order as packets of at most packetSize bytes,
 * counting how many bytes have gone out. Check hasNextPacket before each nextPacket. release drops
 * the image, after which no further packets are given.
 */
package com.android.mltcode.blecorelib.ota;

/**
 * A firmware image cut into packets of a fixed size, with the 16-bit sum of its bytes.
 */
public class OtaPacketData {

    private byte[] firmware;

    private final int packetSize;

    private int sentLength;

    public OtaPacketData(byte[] firmware, int packetSize) {
        this.firmware = firmware;
        this.packetSize = packetSize;
    }

    public boolean hasNextPacket() {
        return firmware != null && sentLength < firmware.length;
    }

    public byte[] nextPacket() {
        // The last packet is shorter than the others: a 10-byte image with size 4 gives packets of
        // 4, 4 and 2 bytes.
        int length = Math.min(packetSize, firmware.length - sentLength);
        byte[] packet = new byte[length];
        System.arraycopy(firmware, sentLength, packet, 0, length);
        sentLength += length;
        return packet;
    }

    public int getSentLength() {
        return sentLength;
    }

    public int getTotalLength() {
        return firmware == null ? 0 : firmware.length;
    }

    /**
     * Sums the bytes as unsigned values and keeps the low 16 bits. The image must still be held,
     * so call this before release.
     */
    public int getChecksum() {
        int sum = 0;
        for (byte b : firmware) {
            sum += b & 0xFF;
        }
        return sum & 0xFFFF;
    }

    public void release() {
        firmware = null;
        sentLength = 0;
    }
}
