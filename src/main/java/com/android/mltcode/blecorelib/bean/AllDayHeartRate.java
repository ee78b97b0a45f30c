package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

/**
 * All-day heart-rate measuring: switch and interval.
 */
public class AllDayHeartRate {

    public SwithMode mode;

    public int heartRate;
}
