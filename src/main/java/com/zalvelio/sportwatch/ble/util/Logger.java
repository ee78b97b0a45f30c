package com.zalvelio.sportwatch.ble.util;

/**
 * The SDK's log channels over BleLog: general messages, search steps and found devices.
 */
public class Logger extends BleLog {

    public static void log(String msg) {
        log("SportWatch", msg);
    }

    public static void logStep(String msg) {
        log("SportWatchStep", msg);
    }

    public static void logDevice(String msg) {
        log("SportWatchDevice", msg);
    }
}
