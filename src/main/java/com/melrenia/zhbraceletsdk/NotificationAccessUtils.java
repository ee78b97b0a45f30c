/*
 * Helpers for notification-listener access and for whether a band is bound. isEnabled reads the
 * system's list of enabled notification listeners, and openNotificationAccess opens the settings
 * screen where the user grants that access. DeviceIsBand only checks for a stored bound MAC.
 */
package com.melrenia.zhbraceletsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.melrenia.zhbraceletsdk.service.BandAddressStore;

public class NotificationAccessUtils {
    private static final String ENABLED_LISTENERS_KEY = "enabled_notification_listeners";


    /**
     * Returns true only when BandAddressStore holds a non-empty bound MAC; a null or empty string
     * both count as no band.
     */
    public static boolean DeviceIsBand(Context context){

        BandAddressStore bandAddressStore=new BandAddressStore(context);
        String bindMac =bandAddressStore.getBindMac();
        if(bindMac==null || bindMac.equals("")){

            return false;
        }
        return true;
    }

    public static boolean isEnabled(Context context) {
        final String packageName = context.getPackageName();
        // The setting is null or empty when no listener is enabled, and then the method returns
        // false.
        final String listeners = Settings.Secure.getString(context.getContentResolver(), ENABLED_LISTENERS_KEY);
        if (!TextUtils.isEmpty(listeners)) {
            // Entries are flattened component names separated by colons, such as
            // "com.x/com.x.Svc:com.y/.Other"; if this app's package is com.x, the first entry
            // matches.
            final String[] listenerArray = listeners.split(":");
            for (int i = 0; i < listenerArray.length; i++) {
                final ComponentName componentName = ComponentName.unflattenFromString(listenerArray[i]);
                // Entries that cannot be parsed give null and are skipped rather than throwing.
                if (componentName != null && TextUtils.equals(packageName, componentName.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void openNotificationAccess(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } else {
            context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        }
    }

}
