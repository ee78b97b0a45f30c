package com.seltavik.jkehrvip.modules.vitalsigns.bloodsugar.main;

import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * The BloodSugarActivity screen, as its presenter sees it; it asks nothing more of it.
 */
public interface BloodSugarView extends BaseView {
}
