/*
 * Service command 79 with a Boolean result: setType stores one byte under "type" and setData
 * stores bytes under "data"; getResult reads an unset result as false.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class WriteSEL7816Command extends ServiceCommand<Boolean> {

    public static final int WHAT = 79;

    public WriteSEL7816Command() {
        super(WHAT);
    }

    public void setType(byte type) {
        args.putByte("type", type);
    }

    public void setData(byte[] data) {
        args.putByteArray("data", data);
    }

    public boolean getResult() {
        return result == null ? false : result;
    }
}
