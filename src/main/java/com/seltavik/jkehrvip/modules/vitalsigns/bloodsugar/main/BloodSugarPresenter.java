package com.seltavik.jkehrvip.modules.vitalsigns.bloodsugar.main;

import com.seltavik.jkehrvip.modules.base.BasePresenter;

/**
 * The presenter of BloodSugarActivity, which loads nothing yet.
 */
public class BloodSugarPresenter extends BasePresenter<BloodSugarView> {

    public BloodSugarPresenter(BloodSugarView view) {
        super(view);
    }
}
