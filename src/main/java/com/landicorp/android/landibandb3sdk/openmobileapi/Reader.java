package com.landicorp.android.landibandb3sdk.openmobileapi;

import com.landicorp.lklB3.ICCardSlot;
import com.landicorp.lklB3.LakalaBand;

import java.io.IOException;

/**
 * The secure element in a card slot of the band, reached through LakalaBand.
 */
public class Reader {

    final LakalaBand band;
    final ICCardSlot slot;

    public Reader(LakalaBand band, ICCardSlot slot) {
        this.band = band;
        this.slot = slot;
    }

    /**
     * Powers the element on; IOException when it does not answer.
     */
    public Session openSession() throws IOException {
        if (band.powerOn(slot) == null) {
            throw new IOException("secure element does not answer");
        }
        return new Session(this);
    }
}
