package com.dortano.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time; cancel takes down the one showing.
 */
public class ToastUtil {
    private static Toast toast;

    public static void show(Context context, String text) {
        cancel();
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
