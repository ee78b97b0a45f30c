/*
 * Stand-in for the ImmersionBar library (com.gyf.barlibrary), which no registry reached here
 * serves. It colours the status bar and sets how the window meets the soft keyboard.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ImmersionBar {
    private final Activity activity;
    private int statusBarColor;
    private int keyboardMode = -1;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColor = colorRes;
        return this;
    }

    public ImmersionBar keyboardMode(int softInputMode) {
        keyboardMode = softInputMode;
        return this;
    }

    public void init() {
        if (statusBarColor != 0) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, statusBarColor));
        }
        if (keyboardMode != -1) {
            activity.getWindow().setSoftInputMode(keyboardMode);
        }
    }
}
