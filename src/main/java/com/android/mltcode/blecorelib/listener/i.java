package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.d.b_2;
import com.android.mltcode.blecorelib.device.BaseDevice;

/**
 * CommandCallback as apps implement it, with the device typed as b_2.
 */
public interface i extends CommandCallback {

    void success(b_2 device, Command command, Object response);

    void error(b_2 device, Command command, String message);

    boolean timeout(b_2 device, Command command);

    @Override
    default void success(BaseDevice device, Command command, Object response) {
        success((b_2) device, command, response);
    }

    @Override
    default void error(BaseDevice device, Command command, String message) {
        error((b_2) device, command, message);
    }

    @Override
    default boolean timeout(BaseDevice device, Command command) {
        return timeout((b_2) device, command);
    }
}
