/*
 * Mutable frame record filled through setters and serialised by toBytes as start byte, type, two
 * sequence bytes, two length bytes, data, checksum, end byte and any extra bytes, high byte first.
 * Nothing here checks that the length or checksum match the data; packFrame sets them.
 */
package com.landicorp.protocol;

import java.util.List;

public class Frame {
    private byte startByte = (byte) 0;
    private byte endByte = (byte) 0;
    private int sequenceNumber = 0;
    private short length = (short) 0;
    private byte frameType = (byte) 0;
    private byte checksum = (byte) 0;
    private List<Byte> data = null;
    private List<Byte> extraData = null;

    /**
     * Resets every field except extraData, which already starts null from its declaration.
     */
    public Frame() {
        this.startByte = (byte) 0;
        this.endByte = (byte) 0;
        this.sequenceNumber = 0;
        this.length = (short) 0;
        this.frameType = (byte) 0;
        this.checksum = (byte) 0;
        this.data = null;
    }

    public byte getFrameType() {
        return this.frameType;
    }

    public void setFrameType(byte frameType) {
        this.frameType = frameType;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setExtraData(List<Byte> extraData) {
        this.extraData = extraData;
    }

    public void setLength(short length) {
        this.length = length;
    }

    public int getSequenceNumber() {
        return this.sequenceNumber;
    }

    public void setChecksum(byte checksum) {
        this.checksum = checksum;
    }

    public void setData(List<Byte> data) {
        this.data = data;
    }

    public short getLength() {
        return this.length;
    }

    public void setStartByte(byte startByte) {
        this.startByte = startByte;
    }

    public void setEndByte(byte endByte) {
        this.endByte = endByte;
    }

    public byte[] toBytes() {
        int dataLength = 0;
        if (this.extraData != null) {
            dataLength = 0 + this.extraData.size();
        }
        if (this.data != null) {
            dataLength += this.data.size();
        }
        // Size is 8 fixed bytes plus data and extra bytes: three data bytes and no extra give 11
        // bytes, laid out as start, type, seq high, seq low, len high, len low, three data bytes,
        // checksum, end.
        byte[] sendBytes = new byte[(dataLength + 8)];
        sendBytes[0] = this.startByte;
        sendBytes[1] = this.frameType;
        sendBytes[2] = (byte) ((this.sequenceNumber >> 8) & 255);
        sendBytes[3] = (byte) (this.sequenceNumber & 255);
        sendBytes[4] = (byte) ((this.length >> 8) & 255);
        sendBytes[5] = (byte) (this.length & 255);
        int basePOS = 6;
        if (this.data != null) {
            for (int i = 0; i < this.data.size(); i++) {
                sendBytes[basePOS] = this.data.get(i).byteValue();
                basePOS++;
            }
        }
        // Checksum and end byte follow the data directly, and extraData is appended after the end
        // byte.
        int baseChecksumPOS = basePOS + 1;
        sendBytes[basePOS] = this.checksum;
        sendBytes[baseChecksumPOS] = this.endByte;
        basePOS = baseChecksumPOS + 1;
        if (this.extraData != null) {
            for (int j = 0; j < this.extraData.size(); j++) {
                sendBytes[basePOS] = this.extraData.get(j).byteValue();
                basePOS++;
            }
        }
        return sendBytes;
    }
}
