package com.lanralix.qsleeplib;

/**
 * SleepManager's entry under the name the SDK's callers use.
 */
public final class b_2 {

    private b_2() {
    }

    public static SleepManager SleepTool() {
        return SleepManager.SleepTool();
    }
}
