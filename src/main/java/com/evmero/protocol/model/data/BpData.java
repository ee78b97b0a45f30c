/*
 * Mutable snapshot of a blood-pressure measurement that a caller updates field by field as
 * readings arrive. Setters do no range checks, so a progress value outside 0..100 is stored as
 * given. status stays null until setStatus runs.
 */
package com.evmero.protocol.model.data;

import com.evmero.protocol.operate.BPOperater;

/**
 * A blood-pressure measurement in progress: mmHg values (0 until measured), progress 0..100, and whether the watch reports real progress.
 */
public class BpData {

    private int highPressure;

    private int lowPressure;

    private int progress;

    private BPOperater.BPDetectStatus status;

    /**
     * Not derived from progress. A caller must set haveProgress and progress separately, and
     * readers should consult this flag before trusting progress.
     */
    private boolean haveProgress;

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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public BPOperater.BPDetectStatus getStatus() {
        return status;
    }

    public void setStatus(BPOperater.BPDetectStatus status) {
        this.status = status;
    }

    public boolean isHaveProgress() {
        return haveProgress;
    }

    public void setHaveProgress(boolean haveProgress) {
        this.haveProgress = haveProgress;
    }
}
