/*
 * Service command 66 with no result; setData stores the sitting remind bytes under the key "data".
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class SetSittingRemindCommand extends ServiceCommand<Void> {

    public static final int WHAT = 66;

    public SetSittingRemindCommand() {
        super(WHAT);
    }

    public void setData(byte[] data) {
        args.putByteArray("data", data);
    }
}
