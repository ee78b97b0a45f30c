/*
 * Reads the state code from the reply's Integer obj; a missing value comes back as -1, distinct
 * from both documented states.
 */
package com.landicorp.android.landibandb3sdk.services.command;

/**
 * 1 while the card is powered, else 0.
 */
public class GetStateCodeCommand extends ServiceCommand<Integer> {

    public static final int WHAT = 40;

    public GetStateCodeCommand() {
        super(WHAT);
    }

    public int getResult() {
        return result == null ? -1 : result;
    }
}
