/*
 * Reads the batch number String from the reply's obj; null when there was no reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class GetBatchNumCommand extends ServiceCommand<String> {

    public static final int WHAT = 18;

    public GetBatchNumCommand() {
        super(WHAT);
    }

    public String getResult() {
        return result;
    }
}
