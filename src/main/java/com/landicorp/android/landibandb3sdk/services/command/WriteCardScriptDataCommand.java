/*
 * Service command 77 with no result; setData stores the card script bytes under the key "data".
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class WriteCardScriptDataCommand extends ServiceCommand<Void> {

    public static final int WHAT = 77;

    public WriteCardScriptDataCommand() {
        super(WHAT);
    }

    public void setData(byte[] data) {
        args.putByteArray("data", data);
    }
}
