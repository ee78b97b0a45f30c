/*
 * Reads the card script config file as an LDCardScriptFile from the reply's obj, or null when the
 * service did not answer.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.bean.LDCardScriptFile;

public class ReadCardScriptConfigFileCommand extends ServiceCommand<LDCardScriptFile> {

    public static final int WHAT = 47;

    public ReadCardScriptConfigFileCommand() {
        super(WHAT);
    }

    public LDCardScriptFile getResult() {
        return result;
    }
}
