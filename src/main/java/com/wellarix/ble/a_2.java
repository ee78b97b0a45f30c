package com.wellarix.ble;

/**
 * The device protocol under its other name; the commands are DeviceProtocol's.
 */
public class a_2 extends DeviceProtocol {
}
