/*
 * Sends the speed byte under "speed" in the request data; nothing is read back from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class SetBTSpeedCommand extends ServiceCommand<Void> {

    public static final int WHAT = 57;

    public SetBTSpeedCommand() {
        super(WHAT);
    }

    public void setSpeed(byte speed) {
        args.putByte("speed", speed);
    }
}
