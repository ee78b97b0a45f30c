package com.evmero.protocol.model.enums;

/**
 * Outcome of a wear-detection command.
 */
public enum ECheckWear {
    OPEN_SUCCESS, OPEN_FAIL, CLOSE_SUCCESS, CLOSE_FAIL, READ_SUCCESS, READ_FAIL, UNKONW
}
