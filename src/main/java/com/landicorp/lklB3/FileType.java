package com.landicorp.lklB3;

/**
 * Files and record sets kept on the band; the wire value is the ordinal.
 */
public enum FileType {
    CARD_SCIRPT, TRADE_RECORD, RUNNING_RECORD, HEART_RECORD, POWERUP_LOGO
}
