/*
 * Sends the heart rate warning value as one byte under "value"; the reply's Boolean is the result,
 * with a missing reply read as false.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class SetHeartRateWarningValueCommand extends ServiceCommand<Boolean> {

    public static final int WHAT = 61;

    public SetHeartRateWarningValueCommand() {
        super(WHAT);
    }

    public void setValue(byte value) {
        args.putByte("value", value);
    }

    public boolean getResult() {
        return result == null ? false : result;
    }
}
