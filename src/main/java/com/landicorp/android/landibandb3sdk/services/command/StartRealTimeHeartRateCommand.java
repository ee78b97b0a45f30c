/*
 * Service command 70 with a Boolean result; getResult reads a result that is still null as false,
 * so no outcome counts as failure.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class StartRealTimeHeartRateCommand extends ServiceCommand<Boolean> {

    public static final int WHAT = 70;

    public StartRealTimeHeartRateCommand() {
        super(WHAT);
    }

    public boolean getResult() {
        return result == null ? false : result;
    }
}
