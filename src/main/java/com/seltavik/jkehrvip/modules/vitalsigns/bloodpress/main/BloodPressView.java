package com.seltavik.jkehrvip.modules.vitalsigns.bloodpress.main;

import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * The BloodPressActivity screen, as its presenter sees it; it asks nothing more of it.
 */
public interface BloodPressView extends BaseView {
}
