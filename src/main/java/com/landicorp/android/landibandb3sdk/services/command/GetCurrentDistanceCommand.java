/*
 * Reads the current distance value from the reply's Integer obj, returning -1 when the reply held
 * none.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class GetCurrentDistanceCommand extends ServiceCommand<Integer> {

    public static final int WHAT = 22;

    public GetCurrentDistanceCommand() {
        super(WHAT);
    }

    public int getResult() {
        return result == null ? -1 : result;
    }
}
