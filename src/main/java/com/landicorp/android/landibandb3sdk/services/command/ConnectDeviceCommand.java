/*
 * Requests a connection to the address sent as "address" in the request data; the command reads no
 * result from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

/**
 * Starts connecting; the outcome goes to LDBandControllerProxy.mBluetoothConnectListener.
 */
public class ConnectDeviceCommand extends ServiceCommand<Void> {

    public static final int WHAT = 7;

    public ConnectDeviceCommand() {
        super(WHAT);
    }

    public void setAddress(String address) {
        args.putString("address", address);
    }
}
