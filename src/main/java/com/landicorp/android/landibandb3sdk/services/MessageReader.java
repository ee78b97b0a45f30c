/*
 * Reads one typed value from an Android Message's data bundle under a fixed key, and builds an
 * outgoing Message that carries only its what code.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.os.Message;

import com.landicorp.android.landibandb3sdk.services.messaging.MessageCallback;

public class MessageReader<T> extends MessageCallback{

    int what;
    String key;

    public MessageReader(int what, String key) {
        this.what = what;
        this.key = key;
    }

    T value  ;

    @Override
    public void readFromMessage(Message msg) {

        if(msg == null){
            return;
        }

        // The cast is unchecked, so a value of another type fails only where getValue's result is
        // used, and a missing key gives null.
        value = (T)msg.getData().get(key);

    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public Message toMessage() {

        Message message =  Message.obtain();
        message.what = what;
        message.setTarget(null);
        return message;
    }

    public T getValue(){
        return value;
    }
}
