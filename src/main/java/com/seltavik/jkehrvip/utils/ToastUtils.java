package com.seltavik.jkehrvip.utils;

import android.widget.Toast;

import com.seltavik.jkehrvip.SeltaVikVipApplication;

/**
 * Short toasts from anywhere, on the application context.
 */
public class ToastUtils {

    public static void showShortToast(String text) {
        Toast.makeText(SeltaVikVipApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
