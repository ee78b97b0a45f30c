package com.landicorp.android.landibandb3sdk.services.command;

/**
 * The indexes of the stored sport records, 2 bytes each.
 */
public class GetEffectiveSportTagIndexsCommand extends ServiceCommand<byte[]> {

    public static final int WHAT = 28;

    public GetEffectiveSportTagIndexsCommand() {
        super(WHAT);
    }

    public byte[] getResult() {
        return result;
    }
}
