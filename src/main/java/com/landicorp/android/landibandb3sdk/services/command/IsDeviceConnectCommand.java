/*
 * Asks whether the band is connected; a missing reply or null obj reads as not connected, false.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class IsDeviceConnectCommand extends ServiceCommand<Boolean> {

    public static final int WHAT = 43;

    public IsDeviceConnectCommand() {
        super(WHAT);
    }

    public boolean getResult() {
        return result == null ? false : result;
    }
}
