package cn.jalvovio.core.lib;

import android.content.Context;

/**
 * The name MiaoHealthImpl uses for {@link MiaoBleManager}.
 */
public class BleManager {

    public static MiaoBleManager getInstance(Context context) {
        return MiaoBleManager.getInstance(context);
    }
}
