/*
 * Requests a connection to the address sent as "address"; the reply's Boolean is the result, and a
 * missing reply or null obj reads as false.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class ConnectDeviceSyncCommand extends ServiceCommand<Boolean> {

    public static final int WHAT = 8;

    public ConnectDeviceSyncCommand() {
        super(WHAT);
    }

    public void setAddress(String address) {
        args.putString("address", address);
    }

    public boolean getResult() {
        return result == null ? false : result;
    }
}
