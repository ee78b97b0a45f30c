package com.evmero.protocol.model.enums;

/**
 * Phase the women's health function tracks.
 */
public enum EWomenStatus {
    NONE, MENES, PREREADY, PREING, MAMAMI
}
