package com.seltavik.jkehrvip.modules.pay.a;

/**
 * 微信支付结果：WeChat's error code, 0 when the payment went through.
 */
public class WxPayEvent {
    private final int errCode;

    public WxPayEvent(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
