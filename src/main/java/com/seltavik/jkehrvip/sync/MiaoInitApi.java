package com.seltavik.jkehrvip.sync;

import android.app.Application;

import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.sync.callback.InitCallback;
import com.seltavik.jkehrvip.utils.PreferenceUtils;

import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoInitListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;

/**
 * Sets up the health SDK for the logged-in user: initialises it with the app's identity, then
 * registers the user's id, which the SDK's user-level calls need.
 */
public class MiaoInitApi {
    /** The app's identity at the health SDK's server. */
    public static final String MIAO_APP_ID = "jkehrvip";
    public static final String MIAO_APP_KEY = "jkehrvip-android";

    public void miaoInit(InitCallback callback) {
        MiaoApplication.init((Application) SeltaVikVipApplication.getContext(), MIAO_APP_ID, MIAO_APP_KEY,
                new MiaoInitListener() {
                    @Override
                    public void onSuccess() {
                        register(callback);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onFailure(code, msg);
                    }
                });
    }

    private void register(InitCallback callback) {
        String userId = String.valueOf(PreferenceUtils.getInstance().getInt("userId", -1));
        MiaoApplication.getMiaoHealthManager().registerUserIdentity(userId, new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }
}
