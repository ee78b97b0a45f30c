/*
 * Stand-in for com.example.bluetoothlibrary, the thermometer and blood-pressure SDK that
 * ThermometerBleDevice drives. No registry reached here serves it, so this does its work for that
 * caller: one GATT connection with listeners, and parsers for the readings the devices send.
 */
package com.example.bluetoothlibrary.Impl;

import android.app.Activity;

import com.example.bluetoothlibrary.BluetoothLeClass;
import com.example.bluetoothlibrary.Config;

/**
 * The WT1 sends its temperature as hundredths of a degree, big-endian, in its first two bytes.
 */
public class ResolveWt1 {
    public void calculateData_WT1(byte[] data, BluetoothLeClass ble, Activity activity, Config config) {
        ResolveWt2.postTemperature(data, config);
    }
}
