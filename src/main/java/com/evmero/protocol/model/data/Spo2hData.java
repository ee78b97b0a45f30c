/*
 * Mutable bean for a blood-oxygen reading: the SPO2HStatus outcome, what the watch is busy with as
 * an EDeviceStatus, the value, and whether a check is running with its progress. Each field has a
 * plain getter and setter, and the setters store values unchecked.
 */
package com.evmero.protocol.model.data;

import com.evmero.protocol.model.enums.EDeviceStatus;
import com.evmero.protocol.operate.Spo2hDetectOperate;

/**
 * A blood-oxygen reading in percent and the state of the measurement.
 */
public class Spo2hData {

    private Spo2hDetectOperate.SPO2HStatus spState;

    private EDeviceStatus deviceState;

    private int value;

    private boolean checking;

    /**
     * Progress of a running check, paired with the checking flag above; the setter stores any int
     * without clamping it to a range.
     */
    private int checkingProgress;

    public Spo2hDetectOperate.SPO2HStatus getSpState() {
        return spState;
    }

    public void setSpState(Spo2hDetectOperate.SPO2HStatus spState) {
        this.spState = spState;
    }

    public EDeviceStatus getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(EDeviceStatus deviceState) {
        this.deviceState = deviceState;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isChecking() {
        return checking;
    }

    public void setChecking(boolean checking) {
        this.checking = checking;
    }

    public int getCheckingProgress() {
        return checkingProgress;
    }

    public void setCheckingProgress(int checkingProgress) {
        this.checkingProgress = checkingProgress;
    }
}
