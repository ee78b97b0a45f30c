package com.landicorp.android.landibandb3sdk.services.command;

/**
 * Binds the band with the key given as hex.
 */
public class BindDeviceCommand extends ServiceCommand<Boolean> {

    public static final int WHAT = 1;

    public BindDeviceCommand() {
        super(WHAT);
    }

    public void setAddress(String address) {
        args.putString("address", address);
    }

    public boolean getResult() {
        return result == null ? false : result;
    }
}
