package com.seltavik.jkehrvip.sync.callback;

import com.seltavik.jkehrvip.modules.login.main.model.ApiError;

public interface LoginCallback {
    void onFailure(ApiError apiError);

    /** openId is empty while the account's phone is not confirmed. */
    void onSuccess(ApiError apiError, String openId);
}
