package com.lanralix.qsleeplib;

/**
 * SleepManager's entry under the name the SDK's callers use.
 */
public final class QSleepLib {

    private QSleepLib() {
    }

    public static SleepManager SleepTool() {
        return SleepManager.SleepTool();
    }
}
