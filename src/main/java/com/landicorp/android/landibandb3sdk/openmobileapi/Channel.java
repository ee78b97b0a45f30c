package com.landicorp.android.landibandb3sdk.openmobileapi;

/**
 * A logical channel to the secure element: commands go out with the channel number in their class
 * byte.
 */
public class Channel {

    private final Reader reader;
    private final int number;

    Channel(Reader reader, int number) {
        this.reader = reader;
        this.number = number;
    }

    /**
     * The response APDU, or null when the element does not answer.
     */
    public byte[] transmit(byte[] command) {
        byte[] apdu = command.clone();
        apdu[0] = (byte) ((apdu[0] & 0xFC) | number);
        return reader.band.communication(reader.slot, apdu);
    }

    public void close() {
        if (number != 0) {
            reader.band.communication(reader.slot, new byte[]{0x00, 0x70, (byte) 0x80, (byte) number, 0x00});
        }
    }

    static boolean isSuccess(byte[] response) {
        return response != null && response.length >= 2 && response[response.length - 2] == (byte) 0x90
                && response[response.length - 1] == 0x00;
    }
}
