/*
 * Builds toasts that use a custom layout and appear centered on screen.
 */
package com.seltavik.jkehrvip.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.jkehrvip.R;

public class CenterToast extends Toast {
    public CenterToast(Context context) {
        super(context);
    }

    /**
     * 创建居中显示的自定义布局Toast
     */
    public static
    @NonNull
    Toast makeText(@NonNull Context context, CharSequence text, int duration) {
        // A plain Toast is created, not a CenterToast. Its text goes into the inflated view, zero
        // offsets keep it exactly centered, and callers still call show().
        Toast toast = new Toast(context);
        View view = View.inflate(context, R.layout.toast, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        textView.setText(text);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        return toast;
    }
}
