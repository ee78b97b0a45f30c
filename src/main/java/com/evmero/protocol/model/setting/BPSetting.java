package com.evmero.protocol.model.setting;

/**
 * Blood-pressure mode: personal mode with its calibration values in mmHg, and whether to run a dynamic
 * calibration.
 */
public class BPSetting {

    private final boolean openPrivateModel;

    private final int high;

    private final int low;

    private final boolean angiocheck;

    public BPSetting(boolean openPrivateModel, int high, int low, boolean angiocheck) {
        this.openPrivateModel = openPrivateModel;
        this.high = high;
        this.low = low;
        this.angiocheck = angiocheck;
    }

    public boolean isOpenPrivateModel() {
        return openPrivateModel;
    }

    public int getHigh() {
        return high;
    }

    public int getLow() {
        return low;
    }

    public boolean isangiocheck() {
        return angiocheck;
    }
}
