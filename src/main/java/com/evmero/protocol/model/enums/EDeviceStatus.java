package com.evmero.protocol.model.enums;

/**
 * What the watch is busy measuring.
 */
public enum EDeviceStatus {
    FREE, DETECT_BP, DETECT_HEART, DETECT_AUTO_FIVE, DETECT_SP, DETECT_FTG
}
