package com.seltavik.jkehrvip.modules.vitalsigns.bodyfat.main;

import com.seltavik.jkehrvip.modules.base.BasePresenter;

/**
 * The presenter of BodyFatActivity, which loads nothing yet.
 */
public class BodyFatPresenter extends BasePresenter<BodyFatView> {

    public BodyFatPresenter(BodyFatView view) {
        super(view);
    }
}
