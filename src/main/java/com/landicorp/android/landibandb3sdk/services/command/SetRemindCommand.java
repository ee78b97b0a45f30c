/*
 * Service command 64 with no result; setData stores the remind bytes under the argument key
 * "data".
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class SetRemindCommand extends ServiceCommand<Void> {

    public static final int WHAT = 64;

    public SetRemindCommand() {
        super(WHAT);
    }

    public void setData(byte[] data) {
        args.putByteArray("data", data);
    }
}
