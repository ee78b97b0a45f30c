package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.BatteryMode;

/**
 * Charging state and level in percent.
 */
public class Battery {

    public BatteryMode mode;

    public int level;
}
