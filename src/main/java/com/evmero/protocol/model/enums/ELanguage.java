package com.evmero.protocol.model.enums;

/**
 * Language of the watch.
 */
public enum ELanguage {
    CHINA, ENGLISH, UNKONW
}
