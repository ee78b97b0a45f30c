package com.seltavik.jkehrvip.modules.home.healthdetail;

import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * The health article screen; it needs nothing beyond what every screen offers.
 */
public interface HealthDetailView extends BaseView {
}
