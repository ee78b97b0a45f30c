/*
 * Service command 75 with no result; setData stores the boot logo bytes under the key "data".
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class WriteBootLogoDataCommand extends ServiceCommand<Void> {

    public static final int WHAT = 75;

    public WriteBootLogoDataCommand() {
        super(WHAT);
    }

    public void setData(byte[] data) {
        args.putByteArray("data", data);
    }
}
