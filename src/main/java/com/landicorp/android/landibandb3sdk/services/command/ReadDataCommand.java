package com.landicorp.android.landibandb3sdk.services.command;

import java.io.ByteArrayOutputStream;

/**
 * Reads up to length bytes of the service's pending EMV output.
 */
public class ReadDataCommand extends ServiceCommand<Integer> {

    public static final int WHAT = 48;

    public ReadDataCommand() {
        super(WHAT);
    }

    public void setLength(int length) {
        args.putInt("length", length);
    }

    public int getResult() {
        return result == null ? -1 : result;
    }

    public ByteArrayOutputStream getOutput() {
        return output();
    }
}
