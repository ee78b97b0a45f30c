/*
 * View contract for the heart-rate screen, declaring nothing beyond BaseView.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.heartrate.main;

import com.seltavik.jkehrvip.modules.base.BaseView;

public interface HeartRateView extends BaseView {
}
