/*
 * Ten constants; reading alone has four success variants besides READ_FAIL.
 */
package com.evmero.protocol.model.enums;

/**
 * Outcome of a multi-alarm exchange.
 */
public enum EMultiAlarmOprate {
    SETTING_SUCCESS, SETTING_FAIL, READ_SUCCESS, READ_SUCCESS_SAVE, READ_SUCCESS_SAME_CRC, READ_SUCCESS_NULL,
    READ_FAIL, CLEAR_SUCCESS, CLEAR_FAIL, UNKONW
}
