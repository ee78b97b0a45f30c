package com.seltavik.jkehrvip.modules.butler.smartbutler.b;

/**
 * The name SmartButlerActivity subscribes to for the WeChat login event. It is the most derived of
 * the event's names, so WXEntryActivity posts it and every subscriber hears it.
 */
public class WeChatLoginEvent extends com.seltavik.jkehrvip.modules.butler.smartbutler.event.WeChatLoginEvent {

    public WeChatLoginEvent(String weixinCode) {
        super(weixinCode);
    }
}
