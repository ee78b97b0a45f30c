package com.seltavik.jkehrvip.modules.vitalsigns.weight.main;

import com.seltavik.jkehrvip.modules.base.BasePresenter;

/**
 * The presenter of WeightActivity, which loads nothing yet.
 */
public class WeightPresenter extends BasePresenter<WeightView> {

    public WeightPresenter(WeightView view) {
        super(view);
    }
}
