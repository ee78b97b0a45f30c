package com.seltavik.jkehrvip;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application, named in the manifest. Screens, presenters and utils reach the
 * application context through {@link #getContext()}.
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
    }
}
