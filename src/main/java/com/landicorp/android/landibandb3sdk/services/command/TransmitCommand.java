/*
 * Service command 72: setData stores the APDU under "data", getResult gives -1 while no Integer
 * result is set, and getOutput passes on the buffer from output().
 */
package com.landicorp.android.landibandb3sdk.services.command;

import java.io.ByteArrayOutputStream;

/**
 * Sends an APDU to the card; 0 and the response, or -1.
 */
public class TransmitCommand extends ServiceCommand<Integer> {

    public static final int WHAT = 72;

    public TransmitCommand() {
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
