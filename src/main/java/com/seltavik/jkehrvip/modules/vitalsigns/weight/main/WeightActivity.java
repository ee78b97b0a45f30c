/*
 * Binds the WeightView and WeightPresenter pair to BaseActivity: it returns 0 as the layout id,
 * returns null as the page name, and does nothing in toolbar or widget setup.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.weight.main;

import com.seltavik.jkehrvip.modules.base.BaseActivity;

public class WeightActivity extends BaseActivity<WeightView, WeightPresenter> implements WeightView {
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
