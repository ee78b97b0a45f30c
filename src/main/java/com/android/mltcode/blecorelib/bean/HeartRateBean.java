package com.android.mltcode.blecorelib.bean;

/**
 * A heart rate in beats per minute.
 */
public class HeartRateBean {

    protected int heartrate;

    public int getHeartrate() {
        return heartrate;
    }
}
