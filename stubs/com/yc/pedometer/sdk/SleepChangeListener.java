/*
 * Stand-in for the pedometer band SDK (com.yc.pedometer), which no registry reached here serves.
 * Told that the store's sleep data changed.
 */
package com.yc.pedometer.sdk;

public interface SleepChangeListener {
    void onSleepChange();
}
