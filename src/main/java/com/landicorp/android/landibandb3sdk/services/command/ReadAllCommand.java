/*
 * After the reply, getResult copies its "output" bytes into a new stream, empty when there are
 * none, and getReturnCode gives arg1, or -1 without a reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import java.io.ByteArrayOutputStream;

/**
 * Reads all of the service's pending EMV output.
 */
public class ReadAllCommand extends ServiceCommand<Void> {

    public static final int WHAT = 46;

    public ReadAllCommand() {
        super(WHAT);
    }

    public ByteArrayOutputStream getResult() {
        return output();
    }

    public int getReturnCode() {
        return returnCode();
    }
}
