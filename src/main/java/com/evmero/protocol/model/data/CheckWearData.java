/*
 * Holds one wear-check result, a single ECheckWear value that is null until setCheckWearState is
 * called.
 */
package com.evmero.protocol.model.data;

import com.evmero.protocol.model.enums.ECheckWear;

public class CheckWearData {

    private ECheckWear checkWearState;

    public ECheckWear getCheckWearState() {
        return checkWearState;
    }

    public void setCheckWearState(ECheckWear checkWearState) {
        this.checkWearState = checkWearState;
    }
}
