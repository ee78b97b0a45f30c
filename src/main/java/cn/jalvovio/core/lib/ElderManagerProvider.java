package cn.jalvovio.core.lib;

import android.content.Context;

import cn.jalvovio.lib.MiaoHealthElder;

/**
 * Hands out the SDK's elder-care manager, one for the app.
 */
public class ElderManagerProvider {
    private static MiaoHealthElder instance;

    public static MiaoHealthElder getInstance(Context context) {
        if (instance == null) {
            instance = new MiaoHealthElder() {
            };
        }
        return instance;
    }
}
