/*
 * Shows the screen after a manager has been signed. It has a styled description and two actions.
 * Accept hands off to the presenter's submitCallBackResult, and the jump action opens MainActivity
 * and closes this screen. startMain, part of CallBackView, performs the same navigation as the
 * jump action.
 */
package com.seltavik.jkehrvip.modules.butler.callback;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.main.MainActivity;
import com.seltavik.jkehrvip.utils.ActivityNavigator;
import com.seltavik.jkehrvip.widget.FlatButton;
import com.seltavik.jkehrvip.widget.SpanUtils;

public class CallBackActivity extends BaseActivity<CallBackView, CallBackPresenter> implements CallBackView {
    @BindView(R.id.tv_desc_callback)
    TextView mTvCallbackDesc;
    @BindView(R.id.fb_call_back_accept)
    FlatButton mFbAccept;
    @BindView(R.id.fb_call_back_jump)
    TextView mFbJump;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_back;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initWidget() {
        SpanUtils.setSpan(mTvCallbackDesc, R.string.call_back_success_desc, true, R.color.color_black, 9, 13, 14, null);
    }

    @Override
    public String getPageName() {
        return "电话回访(签约管家后)";
    }

    @OnClick({R.id.fb_call_back_accept, R.id.fb_call_back_jump})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fb_call_back_accept:
                // Accept does not navigate by itself; leaving this screen then depends on
                // startMain being called.
                mPresenter.submitCallBackResult();
                break;
            case R.id.fb_call_back_jump:
                //跳转到首页
                ActivityNavigator.startActivity(this, MainActivity.class, null, true);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void startMain() {
        ActivityNavigator.startActivity(this, MainActivity.class, null, true);
        // Finishing here keeps Back from returning to this screen once MainActivity is open.
        finish();
    }
}
