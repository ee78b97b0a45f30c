package com.landicorp.android.landibandb3sdk.services.messaging;

import android.os.Message;

/**
 * A request given as a message with a keyed value (MessageReader, MessageWriter), run through the
 * same path as the commands.
 */
public abstract class MessageCallback extends com.landicorp.android.landibandb3sdk.services.command.MessageCallback {

    public abstract Message toMessage();

    public abstract boolean isReady();

    public abstract void readFromMessage(Message msg);

    @Override
    public Message createRequest() {
        return toMessage();
    }

    @Override
    public boolean canExecute() {
        return isReady();
    }

    @Override
    public void onResponse(Message response) {
        readFromMessage(response);
    }
}
