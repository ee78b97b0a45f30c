package com.evmero.protocol.model.enums;

/**
 * Outcome of a write to the watch.
 */
public enum EOprateStauts {
    OPRATE_SUCCESS, OPRATE_FAIL, UNKNOW
}
