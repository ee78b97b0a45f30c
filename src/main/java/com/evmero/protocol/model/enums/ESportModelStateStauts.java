package com.evmero.protocol.model.enums;

/**
 * State of the sport mode on the watch.
 */
public enum ESportModelStateStauts {
    DEVICE_FREE, DEVICE_HAD_START_BEFORE, DEVICE_BUSY, UNKNOW
}
