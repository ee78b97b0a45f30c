/*
 * Holds the single wear-detection switch, which the constructor fixes and nothing can change
 * afterwards.
 */
package com.evmero.protocol.model.setting;

/**
 * Wear detection on or off.
 */
public class CheckWearSetting {

    private final boolean open;

    public CheckWearSetting(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}
