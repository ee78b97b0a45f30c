/*
 * Receives the answers that the WeChat app sends back through the open SDK. The IWXAPI built with
 * the app id reads each incoming intent and calls onReq or onResp. onResp turns a successful login
 * authorisation into a WeChatLoginEvent on the default EventBus and then closes the activity, so
 * it never stays on screen.
 */
package com.seltavik.jkehrvip.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltavik.jkehrvip.modules.butler.smartbutler.event.WeChatLoginEvent;
import com.seltavik.jkehrvip.utils.WeChatUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Where the WeChat app answers: an authorised login posts its code to the login screens.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WeChatUtil.APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent now being handled when a running
        // instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests started from the WeChat side are not handled; only answers matter here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an authorisation answer with ERR_OK carries a usable code; cancels, denials and
        // other answer types post nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new WeChatLoginEvent(((SendAuth.Resp) resp).code));
        }
        // Every answer ends the activity, whether or not an event was posted.
        finish();
    }
}
