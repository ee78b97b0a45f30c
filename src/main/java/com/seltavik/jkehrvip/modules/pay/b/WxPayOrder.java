/*
 * Carries the server's signed prepay fields, which PayPresenter copies one for one into a WeChat
 * PayReq.
 */
package com.seltavik.jkehrvip.modules.pay.b;

import com.google.gson.annotations.SerializedName;
import com.seltavik.jkehrvip.http.BaseResponse;

/**
 * 微信预支付订单：what the WeChat app needs to pay an order, signed by the server.
 */
public class WxPayOrder extends BaseResponse<WxPayOrder> {
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * The JSON key is package, which is a Java keyword, so Gson maps it onto packageValue; that
     * name matches PayReq's field.
     */
    @SerializedName("package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    /**
     * PayPresenter passes this through unchanged, together with the six fields above.
     */
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
