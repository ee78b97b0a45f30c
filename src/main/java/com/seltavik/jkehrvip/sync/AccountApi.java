/*
 * Each public login puts its parameters into a map and passes them, with its own URL, to login.
 * login sends one GET and answers through LoginCallback. On success the session and account fields
 * are stored by saveUser before the caller hears of it. A failure goes to the callback unchanged.
 */
package com.seltavik.jkehrvip.sync;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.login.main.model.ApiError;
import com.seltavik.jkehrvip.sync.callback.LoginCallback;
import com.seltavik.jkehrvip.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the user in, with a phone number and its captcha or with the code of a WeChat
 * authorisation, and keeps the session and the account in the preferences.
 */
public class AccountApi {

    /**
     * The number and captcha go out as given under the names mobilePhone and sms, with no check
     * here.
     */
    public void phoneLogin(String mobilePhone, String sms, LoginCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", mobilePhone);
        params.put("sms", sms);
        login(ApiUrls.LOGIN, params, callback);
    }

    /**
     * The WeChat authorisation code is the only parameter for WX_LOGIN.
     */
    public void wechatLogin(String code, LoginCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        login(ApiUrls.WX_LOGIN, params, callback);
    }

    private void login(String url, Map<String, Object> params, LoginCallback callback) {
        // The login uses httpGet rather than httpGetWithToken, which the chat login uses. Both
        // outcomes arrive as ApiError.
        HttpClient.getInstance().httpGet(url, params, new HttpCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError apiError) {
                // Storing comes before the callback, so whatever the callback starts next already
                // finds the new token and ids in the preferences.
                saveUser(apiError);
                callback.onSuccess(apiError, apiError.getOpenId());
            }

            @Override
            public void onFailure(ApiError apiError) {
                callback.onFailure(apiError);
            }
        });
    }

    /** Keeps the session token and the account a login answered with. */
    public static void saveUser(ApiError apiError) {
        // Each value is written with its own apply, under keys that other code reads back; for
        // example, userId is what MiaoInitApi registers with the health SDK.
        PreferenceUtils preferences = PreferenceUtils.getInstance();
        preferences.putString("token", apiError.getToken());
        preferences.putInt("userId", apiError.getUserId());
        preferences.putInt("memberId", apiError.getMemberId());
        preferences.putString("mobilePhone", apiError.getMobilePhone());
        preferences.putString("user_header_url", apiError.getAvatar());
        preferences.putString("user_name", apiError.getUsername());
        preferences.putInt("user_sex", apiError.getSex());
        preferences.putString("managerAvatar", apiError.getManagerAvatar());
        preferences.putInt("managerId", apiError.getManagerId());
        preferences.putString("managerName", apiError.getManagerName());
    }
}
