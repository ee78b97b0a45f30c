/*
 * Reads the balance reminder setting as raw bytes from the reply's obj; null without a reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class GetBalanceRemindCommand extends ServiceCommand<byte[]> {

    public static final int WHAT = 17;

    public GetBalanceRemindCommand() {
        super(WHAT);
    }

    public byte[] getResult() {
        return result;
    }
}
