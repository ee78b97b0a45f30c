package com.seltavik.jkehrvip.modules.main;

import android.widget.RadioGroup;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * The main screen after login: a bottom bar of three tabs, 今日, 健康 and 我的.
 */
public class MainActivity extends BaseActivity<BaseView, BasePresenter<BaseView>> {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        RadioGroup tabs = findViewById(R.id.rg_main_tab);
        tabs.check(R.id.rb_main_today);
    }

    @Override
    public String getPageName() {
        return null;
    }
}
