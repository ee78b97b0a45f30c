/*
 * Describes a frame to pack: a type byte, 65 by default, and its parameter bytes. The two-argument
 * constructor drops parameters for types 65 and 78, so those carry no data; the sequence is
 * stored, but packFrame numbers frames from FrameUtil's counter instead.
 */
package com.landicorp.protocol;

import java.util.List;

public class FrameInfo {
    private int sequence;
    private byte type = (byte) 65;
    private List<Byte> params = null;

    public FrameInfo() {
        this.type = (byte) 65;
        this.params = null;
    }

    public FrameInfo(byte _type, List<Byte> _params) {
        this.type = _type;
        if (this.type == 65 || this.type == 78) {
            this.params = null;
        } else {
            this.params = _params;
        }
    }

    public byte getType() {
        return this.type;
    }

    public void setSequence(int _sequence) {
        this.sequence = _sequence;
    }

    public List<Byte> getParams() {
        return this.params;
    }

    public int getSequence() {
        return this.sequence;
    }
}
