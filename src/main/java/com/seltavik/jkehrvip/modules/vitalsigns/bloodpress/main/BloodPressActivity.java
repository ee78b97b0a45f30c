/*
 * Binds the BloodPressView and BloodPressPresenter pair to BaseActivity: it returns 0 as the
 * layout id, returns null as the page name, and does nothing in toolbar or widget setup.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.bloodpress.main;

import com.seltavik.jkehrvip.modules.base.BaseActivity;

public class BloodPressActivity extends BaseActivity<BloodPressView, BloodPressPresenter> implements BloodPressView {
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
