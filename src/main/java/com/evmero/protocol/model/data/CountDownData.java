/*
 * Mutable bean for one countdown report: a status, an operation result flag, an id, two second
 * counts and two booleans. Each setter writes one field with no checks. Ints start at 0, booleans
 * at false and status at null.
 */
package com.evmero.protocol.model.data;

import com.evmero.protocol.model.enums.ECountDownStatus;

/**
 * A countdown as the watch reports it: seconds left on the watch and as set by the app.
 */
public class CountDownData {

    private ECountDownStatus status;

    /**
     * Independent of status. A true value here does not imply any particular ECountDownStatus, and
     * the two are set by separate calls.
     */
    private boolean oprateSuccess;

    private int countDownID;

    /**
     * The watch and app second counts are stored separately, and no method reconciles them. A
     * reader must pick the one that fits its case, using countDownByWatch if it was set.
     */
    private int countDownSecondWatch;

    private int countDownSecondApp;

    private boolean openWatchUI;

    private boolean countDownByWatch;

    public ECountDownStatus getStatus() {
        return status;
    }

    public void setStatus(ECountDownStatus status) {
        this.status = status;
    }

    public boolean isOprateSuccess() {
        return oprateSuccess;
    }

    public void setOprateSuccess(boolean oprateSuccess) {
        this.oprateSuccess = oprateSuccess;
    }

    public int getCountDownID() {
        return countDownID;
    }

    public void setCountDownID(int countDownID) {
        this.countDownID = countDownID;
    }

    public int getCountDownSecondWatch() {
        return countDownSecondWatch;
    }

    public void setCountDownSecondWatch(int countDownSecondWatch) {
        this.countDownSecondWatch = countDownSecondWatch;
    }

    public int getCountDownSecondApp() {
        return countDownSecondApp;
    }

    public void setCountDownSecondApp(int countDownSecondApp) {
        this.countDownSecondApp = countDownSecondApp;
    }

    public boolean isOpenWatchUI() {
        return openWatchUI;
    }

    public void setOpenWatchUI(boolean openWatchUI) {
        this.openWatchUI = openWatchUI;
    }

    public boolean isCountDownByWatch() {
        return countDownByWatch;
    }

    public void setCountDownByWatch(boolean countDownByWatch) {
        this.countDownByWatch = countDownByWatch;
    }
}
