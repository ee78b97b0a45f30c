/*
 * Lets the user look through managers in a WebView and sign one. Shaking the phone moves to the
 * next manager, and the sign button submits the current managerId. initData calls the presenter.
 * setSignData stores the manager list and shows entry 0. loadManagerPage is the only place that
 * sets signUrl and managerId and loads the page. The shake listener is registered in initWidget
 * and again on each resume, and removed on pause.
 */
package com.seltavik.jkehrvip.modules.butler.signdoctor;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.helper.ShakeDetector;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.butler.signdoctor.model.SignManagerInfo;
import com.seltavik.jkehrvip.modules.login.main.LoginActivity;
import com.seltavik.jkehrvip.utils.ActivityNavigator;
import com.seltavik.jkehrvip.utils.CollectionUtils;

import java.util.List;

public class SignDoctorActivity extends BaseActivity<SignDoctorView, SignDoctorPresenter> implements SignDoctorView {
    @BindView(R.id.wv_sign_doctor)
    WebView mWvSignDoctor;
    @BindView(R.id.fb_sign_doctor_shake)
    TextView mTvShake;
    @BindView(R.id.fb_sign_doctor_sign)
    TextView mTvSign;
    private String signUrl;
    /**
     * Null until setSignData supplies the list.
     */
    private List<SignManagerInfo> managers;
    private ShakeDetector shakeDetector;
    private int shakeCount = 0;//摇一摇次数
    private int managerId;//经纪人id

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_doctor;
    }

    @Override
    protected void initData() {
        mPresenter.getSignDortorUrl();
    }


    @Override
    protected void initWidget() {
        shakeDetector = new ShakeDetector(this);
        shakeDetector.registerListener();
        shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void shake() {
                shakeCount++;
                int shakeRemainNum = 3 - shakeCount;
                // Shakes 1, 2 and 3 load entries 1, 2 and 3 and report 2, 1 and 0 remaining. The
                // fourth shake returns to entry 0, and any later shake only shows the limit
                // message.
                if (shakeCount <= 3) {
                    loadManagerPage(shakeCount);
                    showMessage("剩余次数" + shakeRemainNum + "次!");
                } else if (shakeCount == 4) {
                    loadManagerPage(0);
                    showMessage("只能摇三次!");
                } else {
                    showMessage("只能摇三次!");
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "签约管家";
    }

    @OnClick({R.id.fb_sign_doctor_shake, R.id.fb_sign_doctor_sign})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.fb_sign_doctor_shake:
                showMessage("摇下手机，换个管家！");
                break;
            case R.id.fb_sign_doctor_sign:
               // managerId keeps the int default 0 until loadManagerPage has read an entry.
               mPresenter.submitSignDoctor(managerId);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the listener while paused stops shakes from being counted when the screen is
        // not in front.
        unregisterShake();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check guards against a resume before initWidget has created the detector.
        if (shakeDetector != null) {
            shakeDetector.registerListener();
        }
    }

    @Override
    @JavascriptInterface
    public void setSignData(List<SignManagerInfo> managers) {
        this.managers = managers;
        // A new list always restarts from entry 0, but shakeCount is not reset.
        loadManagerPage(0);
    }


    private void loadManagerPage(int index) {
        // With a null or empty list, or an index past its end, the previous signUrl and managerId
        // are kept and reloaded.
        if (!CollectionUtils.isEmpty(managers) && index < managers.size()) {
            SignManagerInfo signManagerInfo = managers.get(index);
            signUrl = signManagerInfo.getUrl();
            managerId = signManagerInfo.getManagerId();
        }
        //webview使用缓存
        WebSettings webSettings = mWvSignDoctor.getSettings();
        // The cached copy is used even when it has expired, and the network is used only when
        // there is no cache.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A fresh client is set on every load and replaces the previous one.
        mWvSignDoctor.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps link navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            // 网页加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            // 页面开始加载
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start shows the loading indicator, and onPageFinished hides it again.
                showLoading();
            }
        });
        mWvSignDoctor.loadUrl(signUrl);
    }

    @Override
    public void startLogin() {
        ActivityNavigator.startActivity(this, LoginActivity.class, null, true);
        finish();
    }

    private void unregisterShake() {
        if (shakeDetector != null) {
            shakeDetector.unregisterListener();
        }
    }


}
