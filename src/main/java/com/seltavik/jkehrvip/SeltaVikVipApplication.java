package com.seltavik.jkehrvip;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.seltavik.jkehrvip.sync.MiaoInitApi;

import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoInitListener;

/**
 * The app's Application, named in the manifest. Screens, presenters and utils reach the
 * application context through {@link #getContext()}. It initialises the health SDK, whose
 * manager the screens then get from MiaoApplication.
 */
public class SeltaVikVipApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        MiaoApplication.init(this, MiaoInitApi.MIAO_APP_ID, MiaoInitApi.MIAO_APP_KEY, new MiaoInitListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String msg) {
                Log.w("SeltaVikVipApplication", "health SDK init failed: " + code + " " + msg);
            }
        });
    }
}
