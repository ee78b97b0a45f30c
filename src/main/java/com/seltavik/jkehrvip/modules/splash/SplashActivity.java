package com.seltavik.jkehrvip.modules.splash;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * The launcher: the app's name over its colour while the app starts.
 */
public class SplashActivity extends BaseActivity<BaseView, BasePresenter<BaseView>> {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public String getPageName() {
        return "启动页";
    }
}
