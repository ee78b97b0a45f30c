/*
 * Registration screen that BaseActivity drives through the overridden hooks for layout, toolbar
 * and widget setup. initWidgets hands the bound phone, captcha and two password inputs, with their
 * description labels, to the presenter, and onClick routes the two buttons to presenter calls.
 */
package com.seltavik.jkehrvip.modules.register;

import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.utils.CaptchaCountDownTimer;
import com.seltavik.jkehrvip.utils.StringUtils;

public class RegisterActivity extends BaseActivity<RegisterView, RegisterPresenter> implements RegisterView {
    @BindView(R.id.ll_register)
    LinearLayout mLlRegister;
    @BindView(R.id.et_login_phone)
    TextInputLayout mTilLoginPhone;
    @BindView(R.id.tv_register_phone)
    TextView mTvPhoneDesc;
    @BindView(R.id.et_register_captcha)
    TextInputLayout mTilRegisterCaptcha;
    @BindView(R.id.tv_register_captcha)
    TextView mTvCaptchaDesc;
    @BindView(R.id.tv_get_captcha)
    TextView mTvGetCaptcha;
    @BindView(R.id.et_register_psw)
    TextInputLayout mTilRegisterPsw;
    @BindView(R.id.tv_register_psw)
    TextView mTvPswDesc;
    @BindView(R.id.et_again_psw)
    TextInputLayout mTilAgainPsw;
    @BindView(R.id.tv_login_submit)
    TextView mTvSubmit;
    @BindView(R.id.tv_register_protocol)
    TextView mTvRegProtocol;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initToolbar() {
        setToolbar(null, "安禾", null);
    }

    @Override
    protected void initWidgets() {
        // Records a Baidu Mobile Stats event every time widgets are set up, before the presenter
        // receives the views.
        StatService.onEvent(this, "注册", "点击按钮");
        presenter.setRegisterWidget(mTilLoginPhone, mTvPhoneDesc, mTilRegisterCaptcha, mTvCaptchaDesc, mTilRegisterPsw, mTvPswDesc, mTilAgainPsw);
    }

    @Override
    public String getPageName() {
        return "注册";
    }

    /**
     * Both buttons share this handler, and the branch is chosen by the clicked view's id.
     */
    @OnClick({R.id.tv_get_captcha,R.id.tv_login_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_captcha:
                String phone = mTilLoginPhone.getEditText().getText().toString();
                // This presenter call comes before the phone check, so it runs even when the field
                // is empty. Only the Snackbar and the countdown depend on the text.
                presenter.getSmsTokenAndCapcha();
                if (StringUtils.isEmpty(phone)) {
                    Snackbar.make(mLlRegister, "没有手机号", Snackbar.LENGTH_SHORT).show();
                }
                //计时器开始
                if(!StringUtils.isEmpty(phone)) {
                    // 60000 ms in total with 1000 ms ticks gives a 60-step countdown on the
                    // get-captcha TextView.
                    new CaptchaCountDownTimer(60000, 1000, mTvGetCaptcha).start();
                }
                break;
            case R.id.tv_login_submit:
                presenter.register();
                break;
        }
    }
}
