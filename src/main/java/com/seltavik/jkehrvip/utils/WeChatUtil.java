package com.seltavik.jkehrvip.utils;

import android.content.pm.PackageManager;

import com.seltavik.jkehrvip.SeltaVikVipApplication;

/**
 * WeChat: whether its app is on the phone, and the app's id at WeChat.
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
}
