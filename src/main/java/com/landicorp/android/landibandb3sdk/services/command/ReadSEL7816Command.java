/*
 * Sends one byte under "type" and reads back the reply's byte array as the result, or null when no
 * reply came.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class ReadSEL7816Command extends ServiceCommand<byte[]> {

    public static final int WHAT = 50;

    public ReadSEL7816Command() {
        super(WHAT);
    }

    public void setType(byte type) {
        args.putByte("type", type);
    }

    public byte[] getResult() {
        return result;
    }
}
