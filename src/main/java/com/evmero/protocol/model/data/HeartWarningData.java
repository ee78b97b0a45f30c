/*
 * Mutable result of a heart-rate alarm exchange: the HWStatus outcome, whether the alarm is open,
 * and its upper and lower heart-rate limits, each set and read through plain accessors.
 */
package com.evmero.protocol.model.data;

import com.evmero.protocol.operate.HeartWarningOperate;

public class HeartWarningData {

    private HeartWarningOperate.HWStatus status;

    private boolean open;

    /**
     * Upper heart-rate limit of the alarm, paired with heartLow.
     */
    private int heartHigh;

    private int heartLow;

    public HeartWarningOperate.HWStatus getStatus() {
        return status;
    }

    public void setStatus(HeartWarningOperate.HWStatus status) {
        this.status = status;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getHeartHigh() {
        return heartHigh;
    }

    public void setHeartHigh(int heartHigh) {
        this.heartHigh = heartHigh;
    }

    public int getHeartLow() {
        return heartLow;
    }

    public void setHeartLow(int heartLow) {
        this.heartLow = heartLow;
    }
}
