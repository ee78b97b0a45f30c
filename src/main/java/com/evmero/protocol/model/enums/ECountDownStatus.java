package com.evmero.protocol.model.enums;

/**
 * What a countdown frame reports.
 */
public enum ECountDownStatus {
    COUNT_SETTING, COUNT_READ, COUNT_ING, COUNT_END
}
