package com.seltavik.jkehrvip.modules.home.healthdetail;

import com.seltavik.jkehrvip.modules.base.BasePresenter;

/**
 * The health article screen loads its page in its web view, so its presenter has no requests.
 */
public class HealthDetailPresenter extends BasePresenter<HealthDetailView> {

    public HealthDetailPresenter(HealthDetailView view) {
        super(view);
    }
}
