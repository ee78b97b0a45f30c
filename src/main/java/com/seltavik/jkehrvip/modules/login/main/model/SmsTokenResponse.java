package com.seltavik.jkehrvip.modules.login.main.model;

import com.seltavik.jkehrvip.http.BaseResponse;

/**
 * The token that allows one captcha SMS to a number.
 */
public class SmsTokenResponse extends BaseResponse<SmsTokenResponse> {
    private String token;

    public String getToken() {
        return token;
    }
}
