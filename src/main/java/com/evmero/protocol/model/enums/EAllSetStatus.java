package com.evmero.protocol.model.enums;

/**
 * Outcome of an all-set exchange.
 */
public enum EAllSetStatus {
    SETTING_SUCCESS, SETTING_FAIL, READ_SUCCESS, READ_FAIL, UNKONW
}
