/*
 * Screen where the user links a mobile number. It checks the typed phone, asks the presenter for
 * an SMS captcha, and submits the phone and captcha for binding. The presenter reports back
 * through captchaSuccess, captchaFailure and bindSuccess, which start or stop the countdown timer
 * or leave for the main screen. The timer and the Rx click subscriptions are the state that
 * onDestroy tears down. The timer is created in onClick before the captcha request goes out, so it
 * exists when those callbacks arrive.
 */
package com.seltavik.jkehrvip.modules.login.bindphone;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jakewharton.rxbinding2.view.RxView;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.butler.autoscroll.AutoScrollViewActivity;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.im.utils.ImStringUtils;
import com.seltavik.jkehrvip.modules.login.main.LoginActivity;
import com.seltavik.jkehrvip.modules.main.MainActivity;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.AppManager;
import com.seltavik.jkehrvip.utils.CaptchaCountDownTimer;
import com.seltavik.jkehrvip.utils.PhoneUtils;
import com.seltavik.jkehrvip.widget.ClearEditText;
import com.seltavik.jkehrvip.widget.FlatButton;

import io.reactivex.disposables.Disposable;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class BindPhoneActivity extends BaseActivity<BindPhoneView, BindPhonePresenter> implements BindPhoneView {

    @BindView(R.id.et_login_phone)
    ClearEditText mEtLoginPhone;
    @BindView(R.id.et_login_captcha)
    EditText mEtLoginPsw;
    @BindView(R.id.tv_get_captcha)
    TextView mTvGetCaptcha;
    @BindView(R.id.fb_login_submit)
    FlatButton mFbLoginSubmit;
    private CaptchaCountDownTimer captchaTimer;
    protected LinkedList<Disposable> subscriptions = new LinkedList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initToolbar() {
        setTitleBar(null, "关联手机号", null);
    }

    @Override
    public void bindSuccess() {
        // Closes the login and auto-scroll screens through the app's activity registry, then opens
        // the main screen and finishes itself, so none of them stay behind the main screen.
        AppManager.getInstance().finishActivity(LoginActivity.class);
        AppManager.getInstance().finishActivity(AutoScrollViewActivity.class);
        ActivityUtils.startActivity(this, MainActivity.class, null, true);
        finish();
    }

    @Override
    protected void initListeners() {
        bindSubmitClick();
    }

    @Override
    public void captchaFailure() {
        // Runs the timer's finish step directly and then cancels it, leaving the timer ended with
        // no further ticks after a failed request.
        captchaTimer.onFinish();
        captchaTimer.cancel();
    }

    @Override
    public void captchaSuccess() {
        captchaTimer.start();
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // The timer stays null until a valid number has been submitted for a captcha.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
        // Disposing each subscription stops the throttled submit stream from calling back into a
        // destroyed screen.
        for (Disposable d : subscriptions) {
            d.dispose();
        }
        subscriptions.clear();
        super.onDestroy();
    }

    @OnClick(R.id.tv_get_captcha)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_captcha:
                String phone = mEtLoginPhone.getText().toString();
                if (ImStringUtils.isEmpty(phone)) {
                    showMessage("请填写手机号码");
                } else if (PhoneUtils.isMobileNO(phone)) {
                    // A fresh timer is built for each valid request, before the presenter call, so
                    // captchaSuccess and captchaFailure find one to start or stop.
                    captchaTimer = new CaptchaCountDownTimer(60000, 1000, mTvGetCaptcha);
                    mPresenter.getSmsTokenAndCaptcha(phone);
                } else {
                    showMessage("手机号格式错误");
                }
                break;
        }

    }

    private void bindSubmitClick() {
        Disposable subscribe = RxView.clicks(mFbLoginSubmit)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onSubmitClicked);
        subscriptions.add(subscribe);
    }

    /**
     * 提交点击事件
     * 验证手机号和验证码
     */
    private void onSubmitClicked(Object o) {
        String phone = mEtLoginPhone.getText().toString();
        String sms = mEtLoginPsw.getText().toString();
        // The presenter validates first and shows its own message on failure, so nothing is sent
        // for a bad number or an empty code.
        if (mPresenter.check(phone,sms)){
            mPresenter.bindPhone(phone,sms);
        }

    }
}
