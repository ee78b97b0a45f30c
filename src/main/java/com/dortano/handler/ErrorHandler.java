package com.dortano.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * The SDK's message bus: every part posts its events as numbered messages to the one
 * SnBluetoothHandler, which runs them on its thread.
 */
public class ErrorHandler {
    private static Handler handler;

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static void send(int what) {
        send(what, null);
    }

    /**
     * Sends arg as the int "msgarg".
     */
    public static void report(int what, int arg) {
        Bundle data = new Bundle();
        data.putInt("msgarg", arg);
        send(what, data);
    }

    public static void send(int what, Bundle data) {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(what);
        if (data != null) {
            message.setData(data);
        }
        handler.sendMessage(message);
    }
}
