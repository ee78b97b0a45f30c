package com.evmero.protocol.c.a;

import com.inuker.bluetooth.library.model.BleGattProfile;

/**
 * Outcome of a connect: code 0 once the watch is ready for commands, with its services and whether
 * it is in firmware-upgrade mode; any other code is a failure.
 */
public interface ConnectResponse {

    void connectState(int code, BleGattProfile profile, boolean isOadModel);
}
