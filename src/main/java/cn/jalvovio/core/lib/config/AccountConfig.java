/*
 * Keeps two credential pairs under fixed keys in one private preferences file and reads each back
 * through a single helper. Saving writes to the SharedPreferences the caller passes in, while
 * reading opens the file named by SP_NAME through the core context, so the getters see a saved
 * value only if the caller passed that same file.
 */
package cn.jalvovio.core.lib.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jalvovio.core.lib.MiaoCore;

/**
 * The app's SDK credentials (app id and secret, from init) and the user's (open id and access
 * token, from registration), kept in the SDK's preferences.
 */
public class AccountConfig {
    public static final String SUB_VERSION = "1";
    private static final String SP_NAME = "MIAO_HEAL_SP";
    private static final String OPEN_APP_ID = "miao_open_app_id";
    private static final String OPEN_SECRET = "miao_open_secret";
    private static final String OPEN_ID = "miao_open_id";
    private static final String ACCESS_TOKEN = "miao_access_token";

    /**
     * Both values go in one edit, and commit writes synchronously, so the pair is stored together
     * before the method returns.
     */
    public static void saveOpenAppID(SharedPreferences preferences, String appId, String secret) {
        preferences.edit().putString(OPEN_APP_ID, appId).putString(OPEN_SECRET, secret).commit();
    }

    public static void saveOpenID(SharedPreferences preferences, String openId, String accessToken) {
        preferences.edit().putString(OPEN_ID, openId).putString(ACCESS_TOKEN, accessToken).commit();
    }

    public static String getOpenAppId() {
        return get(OPEN_APP_ID);
    }

    public static String getOpenSecret() {
        return get(OPEN_SECRET);
    }

    public static String getOpenId() {
        return get(OPEN_ID);
    }

    public static String getAccessToken() {
        return get(ACCESS_TOKEN);
    }

    /**
     * Returns empty text, never null, when no context is set yet or the key was never saved.
     */
    private static String get(String key) {
        Context context = MiaoCore.getMiaoContext();
        return context == null ? "" : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
