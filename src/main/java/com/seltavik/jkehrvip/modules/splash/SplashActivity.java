package com.seltavik.jkehrvip.modules.splash;

import android.os.Handler;
import android.text.TextUtils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.butler.autoscroll.AutoScrollViewActivity;
import com.seltavik.jkehrvip.modules.main.MainActivity;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.PreferenceUtils;

/**
 * The launcher: the app's name over its colour while the app starts, then the main screen for a
 * logged-in user (one with a stored token), else the landing page.
 */
public class SplashActivity extends BaseActivity<BaseView, BasePresenter<BaseView>> {
    private static final long SHOW_MILLIS = 1500;
    private final Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData() {
        handler.postDelayed(this::route, SHOW_MILLIS);
    }

    private void route() {
        boolean loggedIn = !TextUtils.isEmpty(PreferenceUtils.getInstance().getString("token", null));
        ActivityUtils.startActivity(this, loggedIn ? MainActivity.class : AutoScrollViewActivity.class, null, true);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "启动页";
    }
}
