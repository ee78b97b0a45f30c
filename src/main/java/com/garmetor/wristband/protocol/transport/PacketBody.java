/*
 * Holds a command's minor type and data as given. The array is stored without copying, and data is
 * null for commands sent without data.
 */
package com.garmetor.wristband.protocol.transport;

/**
 * 数据包的内容：命令小类与数据
 */
public class PacketBody {
    private final byte minorType;
    private final byte[] data;

    public PacketBody(byte minorType, byte[] data) {
        this.minorType = minorType;
        this.data = data;
    }

    public byte getMinorType() {
        return minorType;
    }

    public byte[] getData() {
        return data;
    }
}
