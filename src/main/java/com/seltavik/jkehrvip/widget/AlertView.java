/*
 * Builds and immediately shows an alert dialog with an optional title, an optional message, one
 * cancel button and any number of option buttons, and reports taps by index: 0 for cancel and 1 to
 * n for the options. The main overload does the building and stores the title and message views in
 * static fields. The other overloads call it and then restyle those fields, so they act on the
 * dialog from the most recent call. The back key closes the dialog and notifies a separate back
 * listener.
 */
package com.seltavik.jkehrvip.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;

public class AlertView {
    private static TextView titleView;
    private static TextView messageView;

    private static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to px, rounding to the nearest pixel: 44 dp at density 3.0 gives 44 * 3.0 +
        // 0.5 = 132.5, cast to 132.
        return (int) (dpValue * scale + 0.5f);
    }

    public static Dialog showAlertView(Activity context, String title, final int titleColor,
                                       final int titleTextColor, String message, int gravity, String cancel,
                                       final OnAlertViewClickListener onAlertViewClickListener,
                                       final OnAlertBackListener onAlertBackListener,
                                       String... items) {

        Dialog dlg = showAlertView(context, title, message, cancel,
                onAlertViewClickListener, onAlertBackListener, items);

        if (titleView != null) {
            // Radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
            // corners, so only the two top corners are rounded, by 10 px.
            float[] outerR = new float[]{10, 10, 10, 10, 0, 0, 0, 0};
            RoundRectShape rr = new RoundRectShape(outerR, null, null);
            ShapeDrawable drawable = new ShapeDrawable(rr);
            drawable.getPaint().setColor(titleColor);
            //api小于16
            if (Build.VERSION.SDK_INT >= 16) {
                // setBackground needs API 16 or later. The else branch keeps older devices working
                // through setBackgroundDrawable.
                titleView.setBackground(drawable);
            } else {
                titleView.setBackgroundDrawable(drawable);
            }
            titleView.setTextColor(titleTextColor);

        }

        if (messageView != null) {
            // This is applied after the dialog is already shown, because the main overload calls
            // show before it returns.
            messageView.setGravity(gravity);
        }

        return dlg;
    }

    public static Dialog showAlertView(Activity context, String title, String message, int gravity,
                                       String cancel, final OnAlertViewClickListener onAlertViewClickListener,
                                       final OnAlertBackListener onAlertBackListener,
                                       String... items) {
        Dialog dlg = showAlertView(context, title, message, cancel,
                onAlertViewClickListener, onAlertBackListener, items);
        if (messageView != null) {
            messageView.setGravity(gravity);
        }
        return dlg;
    }

    /**
     * @param title                    标题
     * @param message                  消息
     * @param cancel                   取消按钮
     * @param onAlertViewClickListener 按钮监听的点击事件
     * @param onAlertBackListener      返回监听
     * @param items                    选项列表
     */
    public static Dialog showAlertView(Activity context, String title, String message,
                                       String cancel, final OnAlertViewClickListener onAlertViewClickListener,
                                       final OnAlertBackListener onAlertBackListener,
                                       String... items) {

        final Dialog dlg = new Dialog(context, R.style.AlertView);
        //上下文、根布局和绑定
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.layout_alert_view, null);
        titleView = (TextView) layout.findViewById(R.id.tv_alert_title);
        messageView = (TextView) layout.findViewById(R.id.tv_alert_message);

        //  赋值
        if (null != title && !title.equalsIgnoreCase("")) {
            // Text is set only for a non-null, non-empty title. Otherwise the view is removed from
            // layout with GONE, and the message is handled the same way.
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);//不显示即GONE
        }

        if (null != message && !message.equalsIgnoreCase("")) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }


        //  动态加载按钮,设置单位为垂直或水平
        LinearLayout buttonGroup = (LinearLayout) layout.findViewById(R.id.buttonLayout);


        Button buttonTemText = new Button(context);//取消按钮
        // Height is fixed at 44 dp. Weight 1 lets the buttons share the row equally when the group
        // is horizontal.
        buttonTemText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dipToPx(context, 44), 1));//设置权重才运行设置控件大小
        buttonTemText.setTextColor(Color.argb(0xff, 0x00, 0x00, 0x00));//默认字体为黑色


        //判断取消按钮和选项
        if ((items != null && items.length == 0) || items == null) {
            // With no options, cancel is the only button and takes the bottom-rounded background.
            buttonGroup.setOrientation(LinearLayout.VERTICAL);
            buttonTemText.setBackgroundResource(R.drawable.selector_alert_bottom_button);
        } else {

            if (items != null && items.length == 1) {//只有一个元素
                // Exactly one option puts cancel on the left and the option on the right, in a
                // single row.
                buttonGroup.setOrientation(LinearLayout.HORIZONTAL);
                buttonTemText.setBackgroundResource(R.drawable.selector_alert_left_button);
            } else {
                buttonGroup.setOrientation(LinearLayout.VERTICAL);
                // Two or more options stack vertically. Cancel comes first with the middle
                // background, so only the last option gets bottom corners.
                buttonTemText.setBackgroundResource(R.drawable.selector_alert_middle_button);
            }
        }
        buttonTemText.setText(cancel);
        buttonTemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAlertViewClickListener != null) {
                    // Cancel always reports index 0, then closes the dialog even when no listener
                    // is set.
                    onAlertViewClickListener.OnAlertViewClick(0);
                }
                dlg.dismiss();
            }
        });
        buttonGroup.addView(buttonTemText);
        if (items != null && items.length > 0) {//选项按钮
            int items_length = items.length;
            for (int i = 0; i < items_length; i++) {
                // Option indices start at 1 so they never clash with cancel's 0. For example,
                // options A and B report 1 and 2.
                final int j = i + 1;
                buttonTemText = new Button(context);
                buttonTemText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dipToPx(context, 44), 1));//设置权重才运行设置控件大小
                buttonTemText.setText(items[i]);
                buttonTemText.setTextColor(Color.argb(0xff, 0x00, 0x79, 0xff));//蓝色字体

                //如果为一个则为右键 否则选择中间键 或者底部键
                if (1 == items_length) {
                    buttonTemText.setBackgroundResource(R.drawable.selector_alert_right_button);
                } else {
                    // For n options, indices 0 to n-2 get the middle background and the last one
                    // gets the bottom background, which closes the rounded group.
                    if (i < items_length - 1) {
                        buttonTemText.setBackgroundResource(R.drawable.selector_alert_middle_button);
                    } else {
                        buttonTemText.setBackgroundResource(R.drawable.selector_alert_bottom_button);
                    }
                }

                buttonTemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onAlertViewClickListener != null) {
                            onAlertViewClickListener.OnAlertViewClick(j);
                        }
                        dlg.dismiss();
                    }
                });
                buttonGroup.addView(buttonTemText);
            }
        }

        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back dismisses first and then calls the back listener. Returning true
                    // consumes the key, while other keys return false and pass through.
                    dialog.dismiss();
                    if (onAlertBackListener != null) {
                        onAlertBackListener.onAlertBackClick();
                    }
                    return true;
                }
                return false;
            }
        });
        layout.setMinimumWidth(dipToPx(context, 250));

        // Touches outside do not close the dialog, so it closes through a button, the back key or
        // a caller's dismiss.
        dlg.setCanceledOnTouchOutside(false);

        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }


    public static Dialog showAlertView(Activity context, String title, String message, String cancel,
                                       final OnAlertViewClickListener onItemClickListener,
                                       String... items) {

        // Same as the main overload with no back listener; back still closes the dialog.
        return showAlertView(context, title, message, cancel, onItemClickListener, null, items);
    }


    public interface OnAlertViewClickListener {
        void OnAlertViewClick(int position);
    }

    public interface OnAlertBackListener {
        void onAlertBackClick();
    }
}
