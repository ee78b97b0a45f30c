/*
 * Stand-in for the pedometer band SDK (com.yc.pedometer), which no registry reached here serves.
 * Holds the listeners told of the band's activity, sleep and heart rate as they come in.
 */
package com.yc.pedometer.sdk;

import android.content.Context;

import com.yc.pedometer.info.StepOneDayAllInfo;

public class DataProcessing {
    private static DataProcessing instance;

    private StepChangeListener stepListener;
    private SleepChangeListener sleepListener;
    private RateChangeListener rateListener;

    public static synchronized DataProcessing getInstance(Context context) {
        if (instance == null) {
            instance = new DataProcessing();
        }
        return instance;
    }

    public void setOnStepChangeListener(StepChangeListener listener) {
        this.stepListener = listener;
    }

    public void setOnSleepChangeListener(SleepChangeListener listener) {
        this.sleepListener = listener;
    }

    public void setOnRateListener(RateChangeListener listener) {
        this.rateListener = listener;
    }

    void stepChanged(StepOneDayAllInfo info) {
        StepChangeListener l = stepListener;
        if (l != null) {
            l.onStepChange(info);
        }
    }

    void sleepChanged() {
        SleepChangeListener l = sleepListener;
        if (l != null) {
            l.onSleepChange();
        }
    }

    void rateChanged(int rate, int rri) {
        RateChangeListener l = rateListener;
        if (l != null) {
            l.onRateChange(rate, rri);
        }
    }
}
