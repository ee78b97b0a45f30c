/*
 * Turns a string, or a string resource, into one clickable span inside a TextView, with optional
 * size, color and underline, and forwards taps to a click listener. The two setSpan overloads
 * differ only in where the text comes from. Both pick the range, add an optional size span, add a
 * click span, then install LinkMovementMethod so the TextView delivers link taps. Colors and
 * strings come from the application context, not from the TextView's context.
 */
package com.seltavik.jkehrvip.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.seltavik.jkehrvip.SeltaVikVipApplication;

/**
 * 设置Spanned的工具类
 */
public class SpanUtils {
    private static int spToPx(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Converts sp to px using the font scale: 14 sp at scaledDensity 2.0 gives 14 * 2.0 + 0.5
        // = 28.5, cast to 28.
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * 设置Spanned
     *
     * @param strId        string资源字符串id
     * @param underline    带下划线
     * @param textColorRes 颜色
     * @param start        开始位置
     * @param end          结束位置
     * @param listener     监听
     */
    public static void setSpan(TextView textView, @StringRes int strId, final boolean underline,
                               @ColorRes final int textColorRes, int start, int end, int textSize, final View.OnClickListener listener) {
        Context context = SeltaVikVipApplication.getContext();
        // A transparent highlight stops the pressed link from showing a colored background.
        textView.setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));

        String str = context.getString(strId);
        SpannableString ss = new SpannableString(str);
        // Any negative start or end falls back to the full string. For example, start -1 and end
        // -1 on an 11-character text give the range 0 to 11.
        final int startIndex = (start > -1) ? start : 0;
        final int endIndex = (end > -1) ? end : str.length();
        // Size is applied only when positive; 0 or below keeps the TextView's own size.
        if (textSize > 0) {
            ss.setSpan(new AbsoluteSizeSpan(spToPx(context, textSize)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // -1 selects plain blue; any other value is treated as a color resource id.
                int color = textColorRes == -1 ? Color.BLUE : ContextCompat.getColor(context, textColorRes);
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        // Without LinkMovementMethod the ClickableSpan would be drawn but would never receive
        // clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置Spanned
     *
     * @param str          字符串
     * @param underline    带下划线
     * @param textColorRes 颜色
     * @param start        开始位置
     * @param end          结束位置
     * @param listener     监听
     */
    public static void setSpan(TextView textView, String str, final boolean underline,
                               @ColorRes final int textColorRes, int start, int end, int textSize, final View.OnClickListener listener) {
        Context context = SeltaVikVipApplication.getContext();
        textView.setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));

        SpannableString ss = new SpannableString(str);
        // Range, size, color and click handling repeat the resource overload exactly.
        final int startIndex = (start > -1) ? start : 0;
        final int endIndex = (end > -1) ? end : str.length();
        if (textSize > 0) {
            ss.setSpan(new AbsoluteSizeSpan(spToPx(context, textSize)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                int color = textColorRes == -1 ? Color.BLUE : ContextCompat.getColor(context, textColorRes);
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
