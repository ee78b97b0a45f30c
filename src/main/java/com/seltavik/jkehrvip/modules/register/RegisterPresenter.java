/*
 * Validates a registration form held in widgets the activity passes in, writes each field's
 * problem into the TextView below it, and calls the SMS and registration endpoints.
 * setRegisterWidget must run before getSmsTokenAndCapcha or register, because both read those
 * widgets. Sending a captcha takes two chained requests: one for a token for the number, then the
 * send request carrying that token.
 */
package com.seltavik.jkehrvip.modules.register;

import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.login.main.model.ApiError;
import com.seltavik.jkehrvip.modules.login.main.model.SmsTokenResponse;
import com.seltavik.jkehrvip.sync.AccountApi;
import com.seltavik.jkehrvip.utils.PhoneUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration with a phone number, its captcha and a password. Each field's problem shows under
 * it; a registered account is logged in.
 */
public class RegisterPresenter extends BasePresenter<RegisterView> {
    /**
     * Both bounds are inclusive: passwords of 6 and 16 characters pass, while 5 and 17 fail.
     */
    private static final int MIN_PASSWORD = 6;
    private static final int MAX_PASSWORD = 16;
    private TextInputLayout phone;
    private TextView phoneDesc;
    private TextInputLayout captcha;
    private TextView captchaDesc;
    private TextInputLayout password;
    private TextView passwordDesc;
    /**
     * The repeat field has no message view of its own, so a mismatch is shown under the password.
     */
    private TextInputLayout againPassword;

    public RegisterPresenter(RegisterView view) {
        super(view);
    }

    public void setRegisterWidget(TextInputLayout phone, TextView phoneDesc, TextInputLayout captcha, TextView captchaDesc,
                                  TextInputLayout password, TextView passwordDesc, TextInputLayout againPassword) {
        this.phone = phone;
        this.phoneDesc = phoneDesc;
        this.captcha = captcha;
        this.captchaDesc = captchaDesc;
        this.password = password;
        this.passwordDesc = passwordDesc;
        this.againPassword = againPassword;
    }

    /**
     * Returns the raw text without trimming, so spaces count toward lengths and comparisons.
     */
    private static String text(TextInputLayout field) {
        return field.getEditText().getText().toString();
    }

    /** Fetches an SMS token for the number, then has the captcha sent with it. */
    public void getSmsTokenAndCapcha() {
        String mobile = text(phone);
        // A bad number stops here, after checkPhone has written its message and before any request
        // is made.
        if (!checkPhone(mobile)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", mobile);
        HttpClient.getInstance().httpGet(ApiUrls.SMS_TOKEN, params, new HttpCallback<SmsTokenResponse>() {
            @Override
            public void onSuccess(SmsTokenResponse response) {
                // The token is added to the same map, so the captcha request carries both
                // mobilePhone and token.
                params.put("token", response.getToken());
                // Runs only after a token has arrived; if getting the token fails, the flow ends
                // with the server's message.
                HttpClient.getInstance().httpGet(ApiUrls.SEND_CAPTCHA, params, new HttpCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        if (isViewAttached()) {
                            getView().showMessage("发送成功");
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse data) {
                        if (isViewAttached()) {
                            getView().showMessage(data.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(SmsTokenResponse response) {
                if (isViewAttached()) {
                    getView().showMessage(response.getMessage());
                }
            }
        });
    }

    public void register() {
        String mobile = text(phone);
        String sms = text(captcha);
        String psw = text(password);
        // Each field's message is set before any early return, so one tap shows every problem at
        // once.
        captchaDesc.setText(sms.isEmpty() ? "请填写验证码" : "");
        // Length is checked before the match: "abc12" fails on length even when the repeat is
        // identical.
        if (psw.length() < MIN_PASSWORD || psw.length() > MAX_PASSWORD) {
            passwordDesc.setText("密码为6-16位");
        } else if (!psw.equals(text(againPassword))) {
            passwordDesc.setText("两次输入的密码不一致");
        } else {
            passwordDesc.setText("");
        }
        // checkPhone comes first here, so the phone message updates on every attempt. A non-empty
        // password message is what marks the password as rejected.
        if (!checkPhone(mobile) || sms.isEmpty() || passwordDesc.length() > 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", mobile);
        params.put("sms", sms);
        params.put("password", psw);
        // Loading starts only once every check has passed.
        getView().showLoading();
        HttpClient.getInstance().httpGet(ApiUrls.REGISTER, params, new HttpCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError apiError) {
                // The user is saved even if the screen has closed, because this line runs before
                // the attachment check.
                AccountApi.saveUser(apiError);
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showMessage("注册成功");
                }
            }

            @Override
            public void onFailure(ApiError apiError) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showMessage(apiError.getMessage());
                }
            }
        });
    }

    /**
     * This is both a check and a side effect: each call either sets or clears the phone message.
     */
    private boolean checkPhone(String mobile) {
        boolean valid = PhoneUtils.isMobileNO(mobile);
        phoneDesc.setText(valid ? "" : "手机号格式错误");
        return valid;
    }
}
