/*
 * Service command 67 with no result; setData stores the social remind bytes under the key "data".
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class SetSocialRemindCommand extends ServiceCommand<Void> {

    public static final int WHAT = 67;

    public SetSocialRemindCommand() {
        super(WHAT);
    }

    public void setData(byte[] data) {
        args.putByteArray("data", data);
    }
}
