/*
 * build assembles a frame by writing the header, copying the payload and computing the LRC. The
 * getters read fields back out of the stored bytes at fixed offsets. isValid checks a received
 * frame with the same LRC rule that build uses, so a frame from build always passes.
 */
package com.landicorp.robert.comm.link;

/**
 * One link frame: [STX 0x02][type][number, 2 bytes big-endian][payload length, 2 bytes
 * big-endian][payload][LRC: XOR of type through payload][ETX 0x03].
 */
public class CommPackage {

    public static final byte TYPE_ACK = 65;
    public static final byte TYPE_CANCEL = 67;
    public static final byte TYPE_DATA = 68;
    public static final byte TYPE_RESPONSE = 77;
    public static final byte TYPE_NACK = 78;

    /** The frame types the link knows. */
    public static final byte[] COMMPACKTYPE = {TYPE_ACK, TYPE_CANCEL, TYPE_DATA, TYPE_RESPONSE, TYPE_NACK};

    static final byte STX = 0x02;
    static final byte ETX = 0x03;

    private final byte[] packData;

    public CommPackage(byte[] packData) {
        this.packData = packData;
    }

    static CommPackage build(byte type, short number, byte[] data) {
        int length = data == null ? 0 : data.length;
        // The 8 extra bytes are STX, type, two number bytes, two length bytes, LRC and ETX. A null
        // payload gives an 8-byte frame with length 0.
        byte[] frame = new byte[length + 8];
        frame[0] = STX;
        frame[1] = type;
        frame[2] = (byte) (number >> 8);
        frame[3] = (byte) number;
        frame[4] = (byte) (length >> 8);
        frame[5] = (byte) length;
        if (length > 0) {
            System.arraycopy(data, 0, frame, 6, length);
        }
        // The LRC covers 5 + length bytes from offset 1, which is the type, number, length and
        // payload. For type 0x44, number 1 and no payload: 0x44^0x00^0x01^0x00^0x00 = 0x45.
        frame[6 + length] = lrc(frame, 1, 5 + length);
        frame[7 + length] = ETX;
        return new CommPackage(frame);
    }

    /**
     * Runs an XOR over length bytes starting at offset; a length of 0 gives 0.
     */
    static byte lrc(byte[] bytes, int offset, int length) {
        byte lrc = 0;
        for (int i = offset; i < offset + length; i++) {
            lrc ^= bytes[i];
        }
        return lrc;
    }

    /**
     * The whole frame as written to the link.
     */
    public byte[] getPackData() {
        return packData;
    }

    public byte getFrameType() {
        return packData[1];
    }

    public short getFrameNumber() {
        // Masking each byte with 0xFF stops sign extension. The bytes 0xFF 0xFE give 0xFFFE, which
        // the cast turns into -2.
        return (short) (((packData[2] & 0xFF) << 8) | (packData[3] & 0xFF));
    }

    public int getFrameLength() {
        // Gives 0..65535 and never a negative value, because both bytes are masked.
        return ((packData[4] & 0xFF) << 8) | (packData[5] & 0xFF);
    }

    public byte[] getFrameData() {
        // Trusts the header length; if the frame holds fewer bytes, arraycopy throws
        // ArrayIndexOutOfBoundsException.
        byte[] data = new byte[getFrameLength()];
        System.arraycopy(packData, 6, data, 0, data.length);
        return data;
    }

    /**
     * True when the frame is complete and its LRC matches.
     */
    boolean isValid() {
        // The size check comes first so that the && short-circuit keeps the reads at indices 4 and
        // 5 inside the array. The frame must be exactly the header length plus 8, and the LRC is
        // recomputed over everything between STX and the LRC byte.
        return packData.length >= 8 && packData.length == getFrameLength() + 8 && packData[0] == STX
                && packData[packData.length - 1] == ETX
                && packData[packData.length - 2] == lrc(packData, 1, packData.length - 3);
    }
}
