/*
 * Stand-in for com.example.bluetoothlibrary, the thermometer and blood-pressure SDK that
 * ThermometerBleDevice drives. No registry reached here serves it, so this does its work for that
 * caller: one GATT connection with listeners, and parsers for the readings the devices send.
 */
package com.example.bluetoothlibrary.Impl;

import android.app.Activity;
import android.content.Context;

import com.example.bluetoothlibrary.BluetoothLeClass;

/**
 * The wrist blood-pressure monitors send {systolic, diastolic, pulse}, one byte each, after a
 * header byte: 0xFC for a result from the BLT_WBP, 0x01 from the AL_WBP.
 */
public class ResolveWbp {
    private int[] result;

    public void resolveBPData2(byte[] data, BluetoothLeClass ble, Activity activity) {
        read(data, (byte) 0xFC);
    }

    public void resolveALiBPData(byte[] data, Context context) {
        read(data, (byte) 0x01);
    }

    private void read(byte[] data, byte header) {
        if (data != null && data.length >= 4 && data[0] == header) {
            result = new int[]{data[1] & 0xFF, data[2] & 0xFF, data[3] & 0xFF};
        }
    }

    /**
     * The last result: systolic, diastolic (mmHg) and pulse (bpm).
     */
    public int[] getResult() {
        return result;
    }
}
