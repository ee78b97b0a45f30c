/*
 * Asks the service to restore factory settings, passing the int array under "values"; no result is
 * read.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class RestoreFactoryCommand extends ServiceCommand<Void> {

    public static final int WHAT = 52;

    public RestoreFactoryCommand() {
        super(WHAT);
    }

    public void setValues(int[] values) {
        args.putIntArray("values", values);
    }
}
