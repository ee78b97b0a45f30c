/*
 * Asks the service to power off; no result is read.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class PowerOffCommand extends ServiceCommand<Void> {

    public static final int WHAT = 44;

    public PowerOffCommand() {
        super(WHAT);
    }
}
