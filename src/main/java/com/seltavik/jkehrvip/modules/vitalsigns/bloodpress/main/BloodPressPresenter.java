package com.seltavik.jkehrvip.modules.vitalsigns.bloodpress.main;

import com.seltavik.jkehrvip.modules.base.BasePresenter;

/**
 * The presenter of BloodPressActivity, which loads nothing yet.
 */
public class BloodPressPresenter extends BasePresenter<BloodPressView> {

    public BloodPressPresenter(BloodPressView view) {
        super(view);
    }
}
