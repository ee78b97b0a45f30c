/*
 * Mutable bean for one fatigue reading: a FatigueOperate.FatigueStatus, an EDeviceStatus, a
 * progress int and a value int, each written by its own setter. Nothing validates or relates them.
 * The two status fields are null and both ints are 0 until set.
 */
package com.evmero.protocol.model.data;

import com.evmero.protocol.model.enums.EDeviceStatus;
import com.evmero.protocol.operate.FatigueOperate;

public class FatigueData {

    private FatigueOperate.FatigueStatus fatigueState;

    private EDeviceStatus deviceState;

    private int progress;

    private int value;

    public FatigueOperate.FatigueStatus getFatigueState() {
        return fatigueState;
    }

    public void setFatigueState(FatigueOperate.FatigueStatus fatigueState) {
        this.fatigueState = fatigueState;
    }

    public EDeviceStatus getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(EDeviceStatus deviceState) {
        this.deviceState = deviceState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
