/*
 * Mutable holder for the find-device outcome: one FindDeviceOperater.FDStatus set through
 * setStatus and read back through getStatus.
 */
package com.evmero.protocol.model.data;

import com.evmero.protocol.operate.FindDeviceOperater;

public class FindDeviceData {

    private FindDeviceOperater.FDStatus status;

    public FindDeviceOperater.FDStatus getStatus() {
        return status;
    }

    public void setStatus(FindDeviceOperater.FDStatus status) {
        this.status = status;
    }
}
