package com.landicorp.android.landibandb3sdk.services.command;

import java.io.ByteArrayOutputStream;

/**
 * Reads the next length bytes of the service's pending EMV output.
 */
public class ReadSegmentCommand extends ServiceCommand<Void> {

    public static final int WHAT = 51;

    public ReadSegmentCommand() {
        super(WHAT);
    }

    public void setLength(int length) {
        args.putInt("length", length);
    }

    public ByteArrayOutputStream getResult() {
        return output();
    }

    public int getReturnCode() {
        return returnCode();
    }
}
