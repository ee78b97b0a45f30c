package com.dortano.protocols;

public enum ProtocolVersion {
    /** The SN meter over classic Bluetooth or BLE, whichever the phone has. */
    WL_1,
    /** Paired through a messenger account; the SDK does nothing itself. */
    WL_WEIXIN,
    /** The messenger-paired meter, driven over BLE. */
    WL_WEIXIN_AIR,
    /** The TRUE METRIX AIR meter over BLE. */
    TRUE_METRIX_AIR
}
