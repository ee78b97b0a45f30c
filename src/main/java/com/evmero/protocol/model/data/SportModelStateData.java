/*
 * Mutable pair read through getters and set through setters: oprateStauts is an ECheckWear
 * outcome, and deviceStauts reports the sport mode as free, started before, busy or unknown.
 */
package com.evmero.protocol.model.data;

import com.evmero.protocol.model.enums.ECheckWear;
import com.evmero.protocol.model.enums.ESportModelStateStauts;

public class SportModelStateData {

    private ECheckWear oprateStauts;

    private ESportModelStateStauts deviceStauts;

    public ECheckWear getOprateStauts() {
        return oprateStauts;
    }

    public void setOprateStauts(ECheckWear oprateStauts) {
        this.oprateStauts = oprateStauts;
    }

    public ESportModelStateStauts getDeviceStauts() {
        return deviceStauts;
    }

    public void setDeviceStauts(ESportModelStateStauts deviceStauts) {
        this.deviceStauts = deviceStauts;
    }
}
