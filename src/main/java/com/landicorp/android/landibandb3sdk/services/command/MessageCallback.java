package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Message;

/**
 * One request to the device service: the message to send, whether it may be sent now, and the
 * handling of the service's reply (null when the service did not answer).
 */
public abstract class MessageCallback {

    public abstract Message createRequest();

    public abstract boolean canExecute();

    public abstract void onResponse(Message response);
}
