/*
 * Stand-in for the pedometer band SDK (com.yc.pedometer), which no registry reached here serves.
 * Told of a live heart-rate reading and its RR interval (ms).
 */
package com.yc.pedometer.sdk;

public interface RateChangeListener {
    void onRateChange(int rate, int rri);
}
