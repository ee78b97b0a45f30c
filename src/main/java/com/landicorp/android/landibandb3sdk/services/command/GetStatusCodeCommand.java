package com.landicorp.android.landibandb3sdk.services.command;

/**
 * The status word of the card's last response.
 */
public class GetStatusCodeCommand extends ServiceCommand<Integer> {

    public static final int WHAT = 41;

    public GetStatusCodeCommand() {
        super(WHAT);
    }

    public int getResult() {
        return result == null ? -1 : result;
    }
}
