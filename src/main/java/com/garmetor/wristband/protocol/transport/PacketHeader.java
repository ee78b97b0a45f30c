/*
 * Holds the major type byte of a sent or received command.
 */
package com.garmetor.wristband.protocol.transport;

/**
 * 数据包的头部信息：命令大类
 */
public class PacketHeader {
    private final byte majorType;

    public PacketHeader(byte majorType) {
        this.majorType = majorType;
    }

    public byte getMajorType() {
        return majorType;
    }
}
