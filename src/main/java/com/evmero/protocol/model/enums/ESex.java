/*
 * Two constants, MAN and WOMEN, giving the sex in PersonInfo.
 */
package com.evmero.protocol.model.enums;

public enum ESex {
    MAN, WOMEN
}
