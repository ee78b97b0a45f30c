/*
 * Reads the battery level from the reply's Integer obj; getResult gives -1 when no value arrived.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class GetBatteryCommand extends ServiceCommand<Integer> {

    public static final int WHAT = 19;

    public GetBatteryCommand() {
        super(WHAT);
    }

    public int getResult() {
        return result == null ? -1 : result;
    }
}
