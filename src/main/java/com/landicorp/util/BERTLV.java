/*
 * Holds one tag and its value, and can encode them back into BER-TLV bytes, choosing the length
 * form from the size of the value.
 */
package com.landicorp.util;

/**
 * One BER-TLV item: its tag bytes, length and value.
 */
public class BERTLV {

    private final byte[] tag;

    private final byte[] value;

    public BERTLV(byte[] tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    /**
     * This is the length of the value only, not the encoded size that includes the tag and length
     * bytes.
     */
    public int getTLVLength() {
        return value.length;
    }

    public byte[] getValue() {
        return value;
    }

    /**
     * The item encoded again: tag, BER length, value.
     */
    public byte[] toBERTLVByteArray() {
        byte[] length;
        // Lengths under 128 take one byte. 128..255 are written as 0x81 followed by one byte.
        // Larger lengths are written as 0x82 followed by two big-endian bytes, so 300 becomes 82
        // 01 2C.
        if (value.length < 0x80) {
            length = new byte[]{(byte) value.length};
        } else if (value.length <= 0xFF) {
            length = new byte[]{(byte) 0x81, (byte) value.length};
        } else {
            length = new byte[]{(byte) 0x82, (byte) (value.length >> 8), (byte) value.length};
        }
        byte[] out = new byte[tag.length + length.length + value.length];
        System.arraycopy(tag, 0, out, 0, tag.length);
        System.arraycopy(length, 0, out, tag.length, length.length);
        System.arraycopy(value, 0, out, tag.length + length.length, value.length);
        return out;
    }
}
