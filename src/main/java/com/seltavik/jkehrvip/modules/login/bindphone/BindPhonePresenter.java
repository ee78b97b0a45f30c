/*
 * Runs the phone-binding requests for a BindPhoneView. Requesting a captcha takes two chained
 * GETs: a token is fetched for the number, and only on success is that token sent with the number
 * to trigger the SMS, ending in captchaSuccess or captchaFailure. bindPhone sends the number and
 * code through the token-carrying GET, stores the returned user and manager details in
 * preferences, then calls bindSuccess. Each callback leaves the view alone once it is detached.
 */
package com.seltavik.jkehrvip.modules.login.bindphone;

import android.text.TextUtils;

import com.seltavik.jkehrvip.api.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.login.main.model.ApiError;
import com.seltavik.jkehrvip.modules.login.main.model.SmsTokenResponse;
import com.seltavik.jkehrvip.utils.PhoneUtils;
import com.seltavik.jkehrvip.utils.PreferenceUtils;
import com.seltavik.jkehrvip.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class BindPhonePresenter extends BasePresenter<BindPhoneView> {

    public BindPhonePresenter(BindPhoneView view) {
        super(view);
    }

    public void getSmsTokenAndCaptcha(String mobilePhone){
        // The view is read once here and reused in the callbacks, which check isViewAttached
        // before touching it.
        BindPhoneView view = getView();
        // Rejects an empty number without any network call; the format is not checked here.
        if (StringUtils.isEmpty(mobilePhone)){
            getView().showMessage("请填写手机号");
            return;
        }
        Map<String,Object> params = new HashMap<>();
        params.put("mobilePhone",mobilePhone);
        HttpClient.getInstance().httpGet(ApiUrls.SMS_TOKEN, params, new HttpCallback<SmsTokenResponse>() {
            @Override
            public void onSuccess(SmsTokenResponse tokenResponse) {
                  if (isViewAttached()){
                      // The received token goes straight into the send request along with the same
                      // number.
                      sendCaptcha(mobilePhone,tokenResponse.getToken());
                  }
            }

            @Override
            public void onFailure(SmsTokenResponse tokenResponse) {
                if (isViewAttached()){
                    view.showMessage(tokenResponse.getMessage());
                    view.captchaFailure();
                }
            }
        });
    }

    /**
     * 请求发送验证码
     */
    private void sendCaptcha(String mobilePhone, String token) {
        BindPhoneView view = getView();
        if (isViewAttached()){
            // Loading is shown only for the send step; the token request above shows none.
            view.showLoading();
        }
        Map<String,Object> params = new HashMap<>();
        params.put("mobilePhone",mobilePhone);
        params.put("token",token);
        HttpClient.getInstance().httpGet(ApiUrls.SEND_CAPTCHA, params, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (isViewAttached()){
                    view.hideLoading();
                    getView().showMessage("发送成功");
                    view.captchaSuccess();
                }

            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                if (isViewAttached()){
                    view.hideLoading();
                    view.showMessage(baseResponse.getMessage());
                    view.captchaFailure();
                }

            }
        });
    }

    /**
     * 绑定手机号
     */
    public void bindPhone(String mobilePhone,String sms){
        BindPhoneView view = getView();
        if (isViewAttached()){
            view.showLoading();
        }
        Map<String,Object> params = new HashMap<>();
        params.put("mobilePhone",mobilePhone);
        params.put("sms",sms);
        // Uses the token-attached GET variant, unlike the two captcha requests.
        HttpClient.getInstance().httpGetWithToken(ApiUrls.BIND_PHONE, params, new HttpCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError apiError) {
                if (isViewAttached()){
                    view.hideLoading();
                    // Saving happens before bindSuccess, so the stored values are already in place
                    // when the activity opens the main screen.
                    saveUserInfo(apiError);
                    view.bindSuccess();
                }
            }

            @Override
            public void onFailure(ApiError apiError) {
                if (isViewAttached()){
                    view.hideLoading();
                    view.showMessage(apiError.getMessage());
                }
            }
        });
    }


    /**
     * 保存到sp
     */
    private void saveUserInfo(ApiError apiError) {
        PreferenceUtils instance = PreferenceUtils.getInstance();
        // Nine values are written: login token, user id, phone, avatar, name and sex, plus the
        // manager's avatar, id and name.
        instance.putString("token", apiError.getToken());
        instance.putInt("userId",apiError.getUserId());
        instance.putString("mobilePhone", apiError.getMobilePhone());
        instance.putString("user_header_url", apiError.getAvatar());
        instance.putString("user_name", apiError.getUsername());
        instance.putInt("user_sex", apiError.getSex());
        instance.putString("managerAvatar",apiError.getManagerAvatar());
        instance.putInt("managerId",apiError.getManagerId());
        instance.putString("managerName", apiError.getManagerName());
    }

    /**
     * 验证手机号和验证码
     */
    public boolean check(String phone,String sms) {
        // The phone format is checked before the code. For example, with a well-formed phone and
        // an empty sms, the second message is shown and false is returned.
        if (!PhoneUtils.isMobileNO(phone)) {
            getView().showMessage("手机号格式错误");
            return false;
        }
        if (TextUtils.isEmpty(sms)) {
            getView().showMessage("请填写验证码");
            return false;
        }
        return true;
    }
}
