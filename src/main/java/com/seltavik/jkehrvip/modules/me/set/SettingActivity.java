/*
 * Shows the settings page, whose one action here is logging out after a confirmation dialog.
 */
package com.seltavik.jkehrvip.modules.me.set;

import android.content.Intent;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.butler.autoscroll.AutoScrollViewActivity;
import com.seltavik.jkehrvip.utils.PreferenceUtils;
import com.seltavik.jkehrvip.widget.AlertView;

/**
 * 设置：logging out forgets the session token and returns to the landing page, closing every
 * screen of the session.
 */
public class SettingActivity extends BaseActivity<BaseView, BasePresenter<BaseView>> {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        initTitleBar(null, "设置", null);
        findViewById(R.id.tv_logout).setOnClickListener(v -> AlertView.showAlertView(this, "提示",
                "确定要退出登录吗？", "取消", position -> {
                    // The dialog is built with 取消 before 确定; only position 1 logs out, and any
                    // other position changes nothing.
                    if (position == 1) {
                        logout();
                    }
                }, "确定"));
    }

    private void logout() {
        PreferenceUtils.getInstance().putString("token", "");
        Intent intent = new Intent(this, AutoScrollViewActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the current task and makes
        // the landing page the root, so Back can't return into the session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public String getPageName() {
        return "设置";
    }
}
