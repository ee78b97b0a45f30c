/*
 * Service command 78 with no result; setPath stores the path of the card script file under "path".
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class WriteCardScriptFileCommand extends ServiceCommand<Void> {

    public static final int WHAT = 78;

    public WriteCardScriptFileCommand() {
        super(WHAT);
    }

    public void setPath(String path) {
        args.putString("path", path);
    }
}
