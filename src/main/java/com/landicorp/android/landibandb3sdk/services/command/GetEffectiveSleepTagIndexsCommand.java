package com.landicorp.android.landibandb3sdk.services.command;

/**
 * The indexes of the stored sleep records, 2 bytes each.
 */
public class GetEffectiveSleepTagIndexsCommand extends ServiceCommand<byte[]> {

    public static final int WHAT = 27;

    public GetEffectiveSleepTagIndexsCommand() {
        super(WHAT);
    }

    public byte[] getResult() {
        return result;
    }
}
