/*
 * Exchanges a WeChat authorisation code for a login: wechatLogin sends the code as a query
 * parameter to the login URL without a token, stores the returned user through AccountApi on
 * success, then passes the result, good or failed, to the LoginCallback on the main thread.
 */
package com.seltavik.jkehrvip.helper;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.helper.callback.LoginCallback;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.login.main.a.LoginResult;
import com.seltavik.jkehrvip.sync.AccountApi;

import java.util.HashMap;
import java.util.Map;

/**
 * The landing page's WeChat login: the code of the WeChat authorisation for a session, kept as
 * AccountApi keeps it.
 */
public class UserLoginApi {

    public void wechatLogin(String code, LoginCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        HttpClient.getInstance().httpGet(ApiUrls.WX_LOGIN, params, new HttpCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Saved before the callback runs, so the callback can already read the stored
                // user.
                AccountApi.saveUser(loginResult);
                callback.onSuccess(loginResult);
            }

            @Override
            public void onFailure(LoginResult loginResult) {
                callback.onFailure(loginResult);
            }
        });
    }
}
