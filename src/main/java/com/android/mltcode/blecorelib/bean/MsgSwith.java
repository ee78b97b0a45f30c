/*
 * Pairs one notification source with its switch. A list of these reaches onMessageSwitchReceived
 * for the MSG_SWITCH mode.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.SwithMode;

/**
 * Whether notifications of one source reach the band.
 */
public class MsgSwith {

    private SwithMode mode;

    /**
     * The source that the switch in mode applies to.
     */
    private MessageMode type;

    public SwithMode getMode() {
        return mode;
    }

    public void setMode(SwithMode mode) {
        this.mode = mode;
    }

    public MessageMode getType() {
        return type;
    }

    public void setType(MessageMode type) {
        this.type = type;
    }
}
