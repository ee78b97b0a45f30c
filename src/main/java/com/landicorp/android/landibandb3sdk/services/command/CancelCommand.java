package com.landicorp.android.landibandb3sdk.services.command;

/**
 * Cancels the band command in progress.
 */
public class CancelCommand extends ServiceCommand<Void> {

    public static final int WHAT = 2;

    public CancelCommand() {
        super(WHAT);
    }
}
