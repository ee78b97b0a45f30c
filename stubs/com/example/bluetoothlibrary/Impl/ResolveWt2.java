/*
 * Stand-in for com.example.bluetoothlibrary, the thermometer and blood-pressure SDK that
 * ThermometerBleDevice drives. No registry reached here serves it, so this does its work for that
 * caller: one GATT connection with listeners, and parsers for the readings the devices send.
 */
package com.example.bluetoothlibrary.Impl;

import android.app.Activity;
import android.os.Handler;

import com.example.bluetoothlibrary.BluetoothLeClass;
import com.example.bluetoothlibrary.Config;

import java.util.Locale;

/**
 * The WT2 sends its temperature as hundredths of a degree, big-endian, in its first two bytes.
 */
public class ResolveWt2 {
    public void calculateData_WT2(byte[] data, BluetoothLeClass ble, Activity activity, Config config) {
        postTemperature(data, config);
    }

    static void postTemperature(byte[] data, Config config) {
        Handler handler = config.getMyFragmentHandler();
        if (data == null || data.length < 2 || handler == null) {
            return;
        }
        int value = (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
        handler.obtainMessage(Config.MSG_TEMPERATURE, String.format(Locale.US, "%.2f", value / 100.0)).sendToTarget();
    }
}
