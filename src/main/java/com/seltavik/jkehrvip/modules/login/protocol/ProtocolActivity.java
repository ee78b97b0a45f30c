package com.seltavik.jkehrvip.modules.login.protocol;

import android.content.Intent;
import android.webkit.WebView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.login.protocol.a.ProtocolAgreedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The registration agreement, from the app's server. Agreeing returns the extra "checkbox" true to
 * the screen that opened it and posts ProtocolAgreedEvent for screens that opened it without
 * waiting for a result; going back returns nothing.
 */
public class ProtocolActivity extends BaseActivity<BaseView, BasePresenter<BaseView>> {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    protected void initToolbar() {
        setTitleBar(null, "注册协议", null);
    }

    @Override
    protected void initView() {
        WebView agreement = findViewById(R.id.wv_protocol);
        agreement.loadUrl(ApiUrls.AGREEMENT);
        findViewById(R.id.fb_protocol_agree).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("checkbox", true));
            EventBus.getDefault().post(new ProtocolAgreedEvent());
            finish();
        });
    }

    @Override
    public String getPageName() {
        return "注册协议";
    }
}
