package com.landicorp.android.landibandb3sdk.bean;

/**
 * What a factory restore clears; the tags of the chosen types are added into one mask.
 */
public enum LDRestoreType {
    SPORT_DATA(1), SLEEP_DATA(2), SETTINGS(4), CARD_DATA(8);

    private final int tag;

    LDRestoreType(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
