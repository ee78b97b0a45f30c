package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

/**
 * Vibration on calls (first) and on messages (second).
 */
public class NoticeWays {

    public SwithMode first;

    public SwithMode second;
}
