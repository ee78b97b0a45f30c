package com.seltavik.jkehrvip.modules.login.main.event;

/**
 * The WeChat app authorised a login and handed back this code. Posted under its most derived name,
 * it reaches the subscribers of each of its names.
 */
public class WeixinLoginEvent {
    private final String weixinCode;

    public WeixinLoginEvent(String weixinCode) {
        this.weixinCode = weixinCode;
    }

    public String getWeixinCode() {
        return weixinCode;
    }
}
