/*
 * Asks the service to flush the balance; no result is read from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class FlushBalanceCommand extends ServiceCommand<Void> {

    public static final int WHAT = 13;

    public FlushBalanceCommand() {
        super(WHAT);
    }
}
