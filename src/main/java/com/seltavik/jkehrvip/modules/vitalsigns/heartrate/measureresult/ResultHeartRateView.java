package com.seltavik.jkehrvip.modules.vitalsigns.heartrate.measureresult;

import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * The heart rate result, as its presenter sees it.
 */
public interface ResultHeartRateView extends BaseView {
    /** The result is kept: the page closes. */
    void heartRateSaved();
}
