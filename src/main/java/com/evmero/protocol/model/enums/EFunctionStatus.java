package com.evmero.protocol.model.enums;

/**
 * Whether the watch supports a function and, where it reports it, whether it is on.
 */
public enum EFunctionStatus {
    UNSUPPORT, SUPPORT, SUPPORT_OPEN, SUPPORT_CLOSE, UNKONW
}
