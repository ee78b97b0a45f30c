/*
 * Packs one typed value into an Android Message's data bundle under a fixed key with a fixed what
 * code, and does nothing with incoming messages.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.services.messaging.MessageCallback;

public class MessageWriter<T> extends MessageCallback{

    int what;
    String key;

    public MessageWriter(int what, String key) {
        this.what = what;
        this.key = key;
    }

    /**
     * Null until setValue is called, and a null value produces an empty bundle.
     */
    T value  ;

    @Override
    public void readFromMessage(Message msg) {

    }

    public void setValue(T value){
        this.value = value;
    }

    @Override
    public boolean isReady() {
        return true;
    }


    @Override
    public Message toMessage() {

        Message message =  Message.obtain();
        message.what = what;

        Bundle data = new Bundle();

        // The type is chosen at runtime from nine supported types, so setValue(5) takes the
        // Integer branch and calls putInt, while any other type, such as a Float or a List, leaves
        // the bundle empty.
        if(value instanceof String){
            data.putString(key,(String)value);
        }else if(value instanceof byte[]){
            data.putByteArray(key,(byte[])value);
        }else if(value instanceof Integer){
            data.putInt(key,(Integer)value);
        }else if(value instanceof Double){
            data.putDouble(key,(Double)value);
        }else if(value instanceof Byte){
            data.putByte(key,(Byte)value);
        }else if(value instanceof Long){
            data.putLong(key,(Long)value);
        }else if(value instanceof int[]){
            data.putIntArray(key,(int[])value);
        }else if(value instanceof String[]){
            data.putStringArray(key,(String[])value);
        }else if(value instanceof Boolean){
            data.putBoolean(key,(Boolean)value);
        }

        message.setData(data);
        return message;
    }
}
