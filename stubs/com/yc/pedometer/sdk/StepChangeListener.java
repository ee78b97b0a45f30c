/*
 * Stand-in for the pedometer band SDK (com.yc.pedometer), which no registry reached here serves.
 * Told of a day's activity as it changes.
 */
package com.yc.pedometer.sdk;

import com.yc.pedometer.info.StepOneDayAllInfo;

public interface StepChangeListener {
    void onStepChange(StepOneDayAllInfo info);
}
