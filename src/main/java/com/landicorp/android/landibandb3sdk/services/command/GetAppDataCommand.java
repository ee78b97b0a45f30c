/*
 * Reads app data as a String from the reply's obj; null when the service gave none.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class GetAppDataCommand extends ServiceCommand<String> {

    public static final int WHAT = 16;

    public GetAppDataCommand() {
        super(WHAT);
    }

    public String getResult() {
        return result;
    }
}
