package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

/**
 * Raise-to-wake switch (first) and its landscape mode (second).
 */
public class Gesture {

    public SwithMode first;

    public SwithMode second;
}
