/*
 * Stand-in for the pedometer band SDK (com.yc.pedometer), which no registry reached here serves.
 * The firmware update checker. There is no vendor update server here, so no newer firmware is
 * ever known: getBLEVersionStatus answers VERSION_LATEST and no server callback comes.
 */
package com.yc.pedometer.update;

import android.content.Context;
import android.os.Handler;

import com.yc.pedometer.sdk.OnServerCallbackListener;

public class Updates {
    public static final int VERSION_LATEST = 0;

    private static Updates instance;

    private Handler handler;
    private OnServerCallbackListener listener;

    public static synchronized Updates getInstance(Context context) {
        if (instance == null) {
            instance = new Updates();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void registerBroadcastReceiver() {
    }

    public void setOnServerCallbackListener(OnServerCallbackListener listener) {
        this.listener = listener;
    }

    public int getBLEVersionStatus(String localVersion) {
        return VERSION_LATEST;
    }
}
