/*
 * Service command 71 with a Boolean result; getResult turns a result that is still null into
 * false.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class StopRealTimeHeartRateCommand extends ServiceCommand<Boolean> {

    public static final int WHAT = 71;

    public StopRealTimeHeartRateCommand() {
        super(WHAT);
    }

    public boolean getResult() {
        return result == null ? false : result;
    }
}
