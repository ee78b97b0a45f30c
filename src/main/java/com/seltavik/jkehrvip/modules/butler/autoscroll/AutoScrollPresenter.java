package com.seltavik.jkehrvip.modules.butler.autoscroll;

import com.seltavik.jkehrvip.modules.base.BasePresenter;

/**
 * The landing page loads nothing; its logins run through UserLoginApi and LoginActivity.
 */
public class AutoScrollPresenter extends BasePresenter<AutoScrollView> {

    public AutoScrollPresenter(AutoScrollView view) {
        super(view);
    }
}
