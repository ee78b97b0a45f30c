package com.android.mltcode.blecorelib.mode;

/**
 * Screen page; bit i of the display mask is the ordinal.
 */
public enum DisplayMode {
    TIME, STEP, DISTANCE, CALORIE, SLEEP, HEART_RATE, BLOOD_PRESSURE, BLOOD_OXYGEN, MESSAGE, ALARM
}
