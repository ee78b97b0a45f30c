package com.evmero.protocol.util;

/**
 * The SDK's logger; info and error are LogUtil's i and e under other names.
 */
public class EvmeroLog extends LogUtil {

    public static void info(String message) {
        i(message);
    }

    public static void error(String message) {
        e(message);
    }
}
