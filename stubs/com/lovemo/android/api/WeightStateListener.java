/*
 * Stand-in for the MoSDK scale SDK (com.lovemo), which no registry reached here serves.
 * Told of a weighing: the live weight (kg), the final analysis, or that the scale waits.
 */
package com.lovemo.android.api;

import com.lovemo.android.api.net.dto.DTOPersonalAnalyticsData;
import com.lovemo.lib.core.BleScannerJB;

public interface WeightStateListener {
    void onWeightCompleted(int errorCode, DTOPersonalAnalyticsData data);

    void onWeighting(double weight);

    void onIdle(BleScannerJB.ScaleMode mode);
}
