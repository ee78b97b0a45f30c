package com.landicorp.android.landibandb3sdk.bean;

/**
 * An application (AID) of the card whose balance the band shows.
 */
public class LDAIDEntry {

    private final byte[] aid;

    public LDAIDEntry(byte[] aid) {
        this.aid = aid;
    }

    /**
     * [AID length][AID].
     */
    public byte[] toLandiBytes() {
        byte[] bytes = new byte[aid.length + 1];
        bytes[0] = (byte) aid.length;
        System.arraycopy(aid, 0, bytes, 1, aid.length);
        return bytes;
    }
}
