/*
 * Asks the service to delete the locally stored consume records; nothing is read back.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class DeleteLocalConsumeRecordsCommand extends ServiceCommand<Void> {

    public static final int WHAT = 9;

    public DeleteLocalConsumeRecordsCommand() {
        super(WHAT);
    }
}
