package com.landicorp.android.landibandb3sdk.services.command;

import android.os.Bundle;
import android.os.Message;

/**
 * A command of the device service: the what code, its arguments (plain values in the data bundle,
 * an object argument in obj) and the reply, whose obj holds the result. Transport commands also
 * get a return code (arg1) and output bytes ("output" in the data bundle).
 */
abstract class ServiceCommand<T> extends MessageCallback {

    static final String KEY_OUTPUT = "output";

    private final int what;
    protected final Bundle args = new Bundle();
    protected Object argument;
    protected T result;
    protected Message reply;

    ServiceCommand(int what) {
        this.what = what;
    }

    @Override
    public Message createRequest() {
        Message message = Message.obtain();
        message.what = what;
        message.setData(args);
        message.obj = argument;
        return message;
    }

    @Override
    public boolean canExecute() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(Message response) {
        reply = response;
        if (response != null) {
            result = (T) response.obj;
        }
    }

    protected java.io.ByteArrayOutputStream output() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] bytes = reply == null ? null : reply.getData().getByteArray(KEY_OUTPUT);
        if (bytes != null) {
            out.write(bytes, 0, bytes.length);
        }
        return out;
    }

    protected int returnCode() {
        return reply == null ? -1 : reply.arg1;
    }
}
