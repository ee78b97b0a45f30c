package com.landicorp.android.landibandb3sdk.services.command;

/**
 * The result code of the last EMV kernel operation.
 */
public class GetReturnCodeCommand extends ServiceCommand<Integer> {

    public static final int WHAT = 37;

    public GetReturnCodeCommand() {
        super(WHAT);
    }

    public int getResult() {
        return result == null ? -1 : result;
    }
}
