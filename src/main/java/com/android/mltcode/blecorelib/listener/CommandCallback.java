package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.device.BaseDevice;

/**
 * Outcome of one command. For a read, response is the value read; for an enabled notification,
 * success is called again with the characteristic for every notification. timeout returns true to
 * have the command sent again.
 */
public interface CommandCallback {

    void success(BaseDevice device, Command command, Object response);

    void error(BaseDevice device, Command command, String message);

    boolean timeout(BaseDevice device, Command command);
}
