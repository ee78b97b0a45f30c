/*
 * Sends the bytes under "data"; the reply's Integer obj is the result, -1 if absent, and getOutput
 * copies the reply's "output" bytes into a fresh stream, empty when none came.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import java.io.ByteArrayOutputStream;

/**
 * Sends an APDU to the card and reads the response.
 */
public class ReadDataWithInputCommand extends ServiceCommand<Integer> {

    public static final int WHAT = 49;

    public ReadDataWithInputCommand() {
        super(WHAT);
    }

    public void setData(byte[] data) {
        args.putByteArray("data", data);
    }

    public int getResult() {
        return result == null ? -1 : result;
    }

    public ByteArrayOutputStream getOutput() {
        return output();
    }
}
