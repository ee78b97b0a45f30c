package com.landicorp.lklB3;

/**
 * Card slots of the band; the wire value is the ordinal.
 */
public enum ICCardSlot {
    IC_SLOT_SLE
}
