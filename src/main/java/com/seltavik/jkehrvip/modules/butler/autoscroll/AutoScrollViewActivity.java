/*
 * Shows a full-screen, endlessly scrolling list above two login buttons and sends the user on to
 * phone login or WeChat login. initData registers the activity on the default EventBus and hides
 * the status bar. initWidget attaches the adapter and the slow-scrolling layout manager, then
 * starts a smooth scroll toward a very large position. Tapping the WeChat button starts a WeChat
 * login whose result comes back as a WeChatLoginEvent. wxLoginSuccess exchanges that event's code
 * through UserLoginApi and opens MainActivity on success. onDestroy unregisters the activity, so
 * events reach it only while it exists.
 */
package com.seltavik.jkehrvip.modules.butler.autoscroll;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.helper.UserLoginApi;
import com.seltavik.jkehrvip.helper.WeChatLoginHelper;
import com.seltavik.jkehrvip.helper.callback.LoginCallback;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.butler.autoscroll.adapter.AutoScrollAdapter;
import com.seltavik.jkehrvip.modules.butler.autoscroll.view.ScollLinearLayoutManager;
import com.seltavik.jkehrvip.modules.butler.smartbutler.event.WeChatLoginEvent;
import com.seltavik.jkehrvip.modules.login.main.LoginActivity;
import com.seltavik.jkehrvip.modules.login.main.model.LoginResult;
import com.seltavik.jkehrvip.modules.main.MainActivity;
import com.seltavik.jkehrvip.sync.MiaoInitApi;
import com.seltavik.jkehrvip.sync.callback.InitCallback;
import com.seltavik.jkehrvip.utils.ActivityNavigator;
import com.seltavik.jkehrvip.utils.WeChatUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoScrollViewActivity extends BaseActivity<AutoScrollView, AutoScrollPresenter> implements AutoScrollView {
    @BindView(R.id.rcv_scroll)
    RecyclerView mRvScrollView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_butler;
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initWidget() {
        mRvScrollView.setAdapter(new AutoScrollAdapter(this));
        // The smoothScrollToPosition call below is handed to this layout manager, which supplies
        // the slow scroller, so it must be set before that call.
        mRvScrollView.setLayoutManager(new ScollLinearLayoutManager(this));
        //位置无穷大，可实现无限滚动
        mRvScrollView.smoothScrollToPosition(1073741823);
    }

    @Override
    public String getPageName() {
        return "签约前准备";
    }

    @OnClick({R.id.fb_login_phone, R.id.fb_login_wx})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.fb_login_wx:
                // Without the WeChat client installed, only a message is shown and the user stays
                // on this screen.
                if (WeChatUtil.isWXAppInstalled()) {
                    new WeChatLoginHelper().weChatLogin();
                } else {
                    showMessage("请安装微信客户端");
                }
                break;
            case R.id.fb_login_phone:
                ActivityNavigator.startActivity(this, LoginActivity.class, null, true);
                // Closing this screen after starting phone login keeps Back from returning to it.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery runs this on the UI thread, which showMessage and the activity navigation
     * below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLoginSuccess(WeChatLoginEvent weChatLoginEvent) {
        UserLoginApi api = new UserLoginApi();
        api.wechatLogin(weChatLoginEvent.getWeixinCode(), new LoginCallback() {

            @Override
            public void onFailure(LoginResult loginResult) {
                showMessage(loginResult.getMessage());
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // A null result reported as success does nothing: no message is shown and no
                // navigation happens.
                if (loginResult != null) {
                    // Both init callbacks are empty, and the navigation below runs right after
                    // this call starts without waiting for its outcome.
                    new MiaoInitApi().miaoInit(new InitCallback() {
                        @Override
                        public void onFailure(int code, String msg) {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                    ActivityNavigator.startActivity(AutoScrollViewActivity.this, MainActivity.class, null, true);
                    finish();
                }
            }
        });
    }

}
