/*
 * Built from status, mode and the two calibration values; the constructor leaves the
 * dynamic-calibration flag and its progress at false and zero, to be set afterwards through their
 * setters. Every field has a getter and setter, and nothing is range-checked.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.EBPDetectModel;
import com.evmero.protocol.operate.BPModelOprate;

/**
 * The blood-pressure setting as the watch reports it: mode, calibration values in mmHg, and the
 * state of a dynamic calibration.
 */
public class BPSettingData {

    private BPModelOprate.BPStatus status;

    private EBPDetectModel model;

    /**
     * Systolic calibration value; lowPressure below holds the diastolic one. Under
     * DETECT_MODEL_PUBLIC both are still stored as given.
     */
    private int highPressure;

    private int lowPressure;

    /**
     * Whether a dynamic calibration is running; angioAdjusterProgress reports its progress, and
     * both default to false and zero.
     */
    private boolean angioAdjuster;

    private int angioAdjusterProgress;

    public BPSettingData(BPModelOprate.BPStatus status, EBPDetectModel model, int highPressure, int lowPressure) {
        this.status = status;
        this.model = model;
        this.highPressure = highPressure;
        this.lowPressure = lowPressure;
    }

    public BPModelOprate.BPStatus getStatus() {
        return status;
    }

    public void setStatus(BPModelOprate.BPStatus status) {
        this.status = status;
    }

    public EBPDetectModel getModel() {
        return model;
    }

    public void setModel(EBPDetectModel model) {
        this.model = model;
    }

    public int getHighPressure() {
        return highPressure;
    }

    public void setHighPressure(int highPressure) {
        this.highPressure = highPressure;
    }

    public int getLowPressure() {
        return lowPressure;
    }

    public void setLowPressure(int lowPressure) {
        this.lowPressure = lowPressure;
    }

    public boolean isAngioAdjuster() {
        return angioAdjuster;
    }

    public void setAngioAdjuster(boolean angioAdjuster) {
        this.angioAdjuster = angioAdjuster;
    }

    public int getAngioAdjusterProgress() {
        return angioAdjusterProgress;
    }

    public void setAngioAdjusterProgress(int angioAdjusterProgress) {
        this.angioAdjusterProgress = angioAdjusterProgress;
    }
}
