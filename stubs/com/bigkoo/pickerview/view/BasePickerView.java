/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which is not served here (tried
 * com.contrarywind:Android-PickerView:4.1.9): what both pickers share, a sheet at the bottom of
 * the screen with 取消 and 确定 above the wheels (Android's NumberPicker), over a dimmed window.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions options;
    protected final LinearLayout wheels;
    private final Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        Context context = options.context;
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(context, "取消", options.cancelColor);
        View space = new View(context);
        TextView submit = button(context, "确定", options.submitColor);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        sheet.addView(bar);

        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        sheet.addView(wheels);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(sheet);
        dialog.setCanceledOnTouchOutside(options.outSideCancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(options.isDialog ? Gravity.CENTER : Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            if (options.backgroundColor != null) {
                // The colour given for the area around the sheet dims the screen as much as it is
                // opaque.
                window.setDimAmount(Color.alpha(options.backgroundColor) / 255f);
            }
        }
        cancel.setOnClickListener(v -> dismiss());
        submit.setOnClickListener(v -> {
            returnData(v);
            dismiss();
        });
    }

    private static TextView button(Context context, String text, Integer color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setPadding(40, 24, 40, 24);
        if (color != null) {
            button.setTextColor(color);
        }
        return button;
    }

    /** Hands the rows picked to the caller's listener. */
    protected abstract void returnData(View submit);

    public void show() {
        dialog.show();
    }

    private void dismiss() {
        dialog.dismiss();
    }
}
