/*
 * Stand-in for com.example.bluetoothlibrary, the thermometer and blood-pressure SDK that
 * ThermometerBleDevice drives. No registry reached here serves it, so this does its work for that
 * caller: one GATT connection with listeners, and parsers for the readings the devices send.
 */
package com.example.bluetoothlibrary;

import android.os.Handler;

import com.example.bluetoothlibrary.entity.Peripheral;

/**
 * Where the parsers deliver their readings, and the peripheral connected.
 */
public class Config {
    /** A temperature in degrees Celsius, obj a String. */
    public static final int MSG_TEMPERATURE = 1;

    private Handler myFragmentHandler;
    private Peripheral connectPreipheralOpsition;

    public Handler getMyFragmentHandler() {
        return myFragmentHandler;
    }

    public void setMyFragmentHandler(Handler handler) {
        myFragmentHandler = handler;
    }

    public Peripheral getConnectPreipheralOpsition() {
        return connectPreipheralOpsition;
    }

    public void setConnectPreipheralOpsition(Peripheral peripheral) {
        connectPreipheralOpsition = peripheral;
    }
}
