package com.seltavik.jkehrvip.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.seltavik.jkehrvip.SeltaVikVipApplication;

/**
 * The installed app's own package data.
 */
public class AppInfo {

    /** The versionName of the app's package, or "" when the package manager doesn't know it. */
    public static String getVersionName() {
        Context context = SeltaVikVipApplication.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
