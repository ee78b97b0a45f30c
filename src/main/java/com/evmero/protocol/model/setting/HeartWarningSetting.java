/*
 * Holds the heart-rate alarm bounds and switch as an immutable value set once in the constructor.
 */
package com.evmero.protocol.model.setting;

/**
 * Heart-rate alarm: the bounds in beats per minute and its switch.
 */
public class HeartWarningSetting {

    private final int heartHigh;

    private final int heartLow;

    private final boolean open;

    /**
     * Takes the upper bound before the lower one; nothing checks that low is below high.
     */
    public HeartWarningSetting(int heartHigh, int heartLow, boolean open) {
        this.heartHigh = heartHigh;
        this.heartLow = heartLow;
        this.open = open;
    }

    public int getHeartHigh() {
        return heartHigh;
    }

    public int getHeartLow() {
        return heartLow;
    }

    public boolean isOpen() {
        return open;
    }
}
