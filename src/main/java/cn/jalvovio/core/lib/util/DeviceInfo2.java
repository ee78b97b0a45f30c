package cn.jalvovio.core.lib.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import cn.jalvovio.core.lib.MiaoCore;

/**
 * The phone's identity as the SDK's request headers carry it: an install id, the system, its
 * version, the maker and the model.
 */
public class DeviceInfo2 {

    public DeviceInfo2(Context context) {
    }

    /** The Android id of this install, or "" before the SDK has a context. */
    public static String getGID() {
        Context context = MiaoCore.getMiaoContext();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getOSname() {
        return "Android";
    }

    public String getOSversion() {
        return Build.VERSION.RELEASE;
    }

    public String getShengChanChangShang() {
        return Build.MANUFACTURER;
    }

    public String getMobileModelName() {
        return Build.MODEL;
    }
}
