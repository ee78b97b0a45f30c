package com.android.mltcode.blecorelib.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * Phone-side effects of band commands.
 */
public class BleUtil {

    private static BleUtil instance;

    private final Context context;

    private BleUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BleUtil getUtil(Context context) {
        if (instance == null) {
            instance = new BleUtil(context);
        }
        return instance;
    }

    /**
     * Rings the phone's alarm sound once, so the user can find it.
     */
    public void playFind() {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
