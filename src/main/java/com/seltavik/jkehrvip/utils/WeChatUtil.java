package com.seltavik.jkehrvip.utils;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat: whether its app is on the phone, the app's id at WeChat, and sharing a picture to a
 * friend or to the moments.
 */
public class WeChatUtil {
    public static final String APP_ID = "wxjkehrvip";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static boolean isWXAppInstalled() {
        try {
            SeltaVikVipApplication.getContext().getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Shares the picture with a WeChat friend, the thumb shown in the chat. */
    public static void shareImgToWX(Bitmap image, Bitmap thumb) {
        shareImg(image, thumb, SendMessageToWX.Req.WXSceneSession);
    }

    /** Shares the picture to the WeChat moments. */
    public static void shareImgToWXCicle(Bitmap image, Bitmap thumb) {
        shareImg(image, thumb, SendMessageToWX.Req.WXSceneTimeline);
    }

    private static void shareImg(Bitmap image, Bitmap thumb, int scene) {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(image));
        message.setThumbImage(thumb);
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = "img" + System.currentTimeMillis();
        request.message = message;
        request.scene = scene;
        IWXAPI api = WXAPIFactory.createWXAPI(SeltaVikVipApplication.getContext(), APP_ID, true);
        api.registerApp(APP_ID);
        api.sendReq(request);
    }
}
