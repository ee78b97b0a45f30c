package com.seltavik.jkehrvip.modules.h5;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.base.BaseView;

import butterknife.BindView;

/**
 * A web page inside the app (report explanations, 3D and ECG reports, the butler's pages): the
 * extra "url" is loaded under the title bar's extra "title". Links stay in the page; back goes
 * back through the page history before it leaves.
 */
public class H5WebActivity extends BaseActivity<BaseView, BasePresenter<BaseView>> {

    @BindView(R.id.wv_h5)
    WebView mWvH5;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_web;
    }

    @Override
    protected void initToolbar() {
        setTitleBar(null, getIntent().getStringExtra("title"), null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        WebSettings settings = mWvH5.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWvH5.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            mWvH5.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWvH5 != null && mWvH5.canGoBack()) {
            mWvH5.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mWvH5.destroy();
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return getIntent().getStringExtra("title");
    }
}
