/*
 * Service command 65 with no result; setData stores the SMS remind bytes under the key "data".
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class SetSMSRemindCommand extends ServiceCommand<Void> {

    public static final int WHAT = 65;

    public SetSMSRemindCommand() {
        super(WHAT);
    }

    public void setData(byte[] data) {
        args.putByteArray("data", data);
    }
}
