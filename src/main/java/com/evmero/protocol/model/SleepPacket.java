package com.evmero.protocol.model;

/**
 * One sleep packet: packets left, records in the day, packet number, and 16 payload bytes as hex.
 */
public class SleepPacket {

    private final int packetLength;

    private final int sleepCount;

    private final int index;

    private final String content;

    public SleepPacket(int packetLength, int sleepCount, int index, String content) {
        this.packetLength = packetLength;
        this.sleepCount = sleepCount;
        this.index = index;
        this.content = content;
    }

    public int getSleepCount() {
        return sleepCount;
    }

    public String getContent() {
        return content;
    }
}
