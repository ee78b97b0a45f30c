package com.landicorp.android.landibandb3sdk.openmobileapi;

import java.io.IOException;

/**
 * A powered secure element. Logical channels are opened with MANAGE CHANNEL and, given an AID,
 * the application is selected on the new channel.
 */
public class Session {

    private final Reader reader;

    Session(Reader reader) {
        this.reader = reader;
    }

    /**
     * A new logical channel, with the application aid selected when aid is not null.
     */
    public Channel openLogicalChannel(byte[] aid) throws IOException {
        byte[] response = reader.band.communication(reader.slot, new byte[]{0x00, 0x70, 0x00, 0x00, 0x01});
        if (!Channel.isSuccess(response) || response.length < 3) {
            throw new IOException("no logical channel");
        }
        Channel channel = new Channel(reader, response[0] & 0x03);
        if (aid != null) {
            byte[] select = new byte[5 + aid.length];
            select[1] = (byte) 0xA4;
            select[2] = 0x04;
            select[4] = (byte) aid.length;
            System.arraycopy(aid, 0, select, 5, aid.length);
            if (!Channel.isSuccess(channel.transmit(select))) {
                channel.close();
                throw new IOException("application not found");
            }
        }
        return channel;
    }

    /**
     * Powers the element off.
     */
    public void close() {
        reader.band.poweroff(reader.slot);
    }
}
