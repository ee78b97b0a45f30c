/*
 * Binds the BloodSugarView and BloodSugarPresenter pair to BaseActivity: it returns 0 as the
 * layout id, returns null as the page name, and does nothing in toolbar or widget setup.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.bloodsugar.main;

import com.seltavik.jkehrvip.modules.base.BaseActivity;

public class BloodSugarActivity extends BaseActivity<BloodSugarView, BloodSugarPresenter> implements BloodSugarView {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initToolbar() {
        
    }

    @Override
    protected void initWidgets() {
        
    }

    @Override
    public String getPageName() {
        return null;
    }
}
