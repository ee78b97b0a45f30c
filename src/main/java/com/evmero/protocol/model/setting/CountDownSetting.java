package com.evmero.protocol.model.setting;

/**
 * A countdown: its id, length in seconds, whether the watch runs it and whether it shows it.
 */
public class CountDownSetting {

    private final int countDownID;

    private final int countDownSecond;

    private final boolean testByWatch;

    private final boolean openWatchUI;

    public CountDownSetting(int countDownID, int countDownSecond, boolean testByWatch, boolean openWatchUI) {
        this.countDownID = countDownID;
        this.countDownSecond = countDownSecond;
        this.testByWatch = testByWatch;
        this.openWatchUI = openWatchUI;
    }

    public int getCountDownID() {
        return countDownID;
    }

    public int getCountDownSecond() {
        return countDownSecond;
    }

    public boolean isTestByWatch() {
        return testByWatch;
    }

    public boolean isOpenWatchUI() {
        return openWatchUI;
    }
}
