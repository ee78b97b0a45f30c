package com.evmero.protocol.model.enums;

/**
 * Feature an all-set command addresses; the wire value is the ordinal.
 */
public enum EAllSetType {
    SPO2H_NIGHT_AUTO_DETECT
}
