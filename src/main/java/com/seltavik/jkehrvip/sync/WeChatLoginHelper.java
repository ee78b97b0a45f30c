package com.seltavik.jkehrvip.sync;

import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.utils.WeChatUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Asks the WeChat app to authorise a login; its answer comes back to WXEntryActivity.
 */
public class WeChatLoginHelper {

    public void weChatLogin() {
        IWXAPI api = WXAPIFactory.createWXAPI(SeltaVikVipApplication.getContext(), WeChatUtil.APP_ID, true);
        api.registerApp(WeChatUtil.APP_ID);
        SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        request.state = "jkehrvip_login";
        api.sendReq(request);
    }
}
