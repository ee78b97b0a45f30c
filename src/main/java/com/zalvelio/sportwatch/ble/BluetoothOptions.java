package com.zalvelio.sportwatch.ble;

/**
 * Options an app hands to BleSdk.setBluetoothOptions. The SDK defines none yet.
 */
public class BluetoothOptions {
}
