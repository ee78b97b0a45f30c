package com.evmero.protocol.model.enums;

/**
 * Blood-pressure measuring mode: general or personal (calibrated).
 */
public enum EBPDetectModel {
    DETECT_MODEL_PUBLIC, DETECT_MODEL_PRIVATE
}
