package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

/**
 * Heart-rate alarm switch and the rate that triggers it.
 */
public class HeartRateAlarm {

    public SwithMode mode;

    public int heartRate;
}
