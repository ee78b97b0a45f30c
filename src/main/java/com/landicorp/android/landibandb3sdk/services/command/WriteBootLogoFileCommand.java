/*
 * Service command 76 with no result; setPath stores the path of the boot logo file under "path".
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class WriteBootLogoFileCommand extends ServiceCommand<Void> {

    public static final int WHAT = 76;

    public WriteBootLogoFileCommand() {
        super(WHAT);
    }

    public void setPath(String path) {
        args.putString("path", path);
    }
}
