package com.seltavik.jkehrvip.modules.butler.smartbutler.event;

import com.seltavik.jkehrvip.modules.login.main.event.WeixinLoginEvent;

/**
 * The name the landing page subscribes to for {@link WeixinLoginEvent}.
 */
public class WeChatLoginEvent extends WeixinLoginEvent {

    public WeChatLoginEvent(String weixinCode) {
        super(weixinCode);
    }
}
