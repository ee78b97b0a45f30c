/*
 * Stand-in for SpeedDialView of the speed-dial library (com.leinardi.android:speed-dial), which is
 * served here only at 3.3.0, built on AndroidX and unusable with this support-library app (2.0.1
 * was tried too: not served). A round "+" button that opens a column of labelled actions above
 * it; choosing one tells the listener, and the dial closes unless the listener returns true.
 */
package com.leinardi.android.speeddial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SpeedDialView extends LinearLayout {
    private final LinearLayout actions;
    private final TextView mainButton;
    private OnActionSelectedListener listener;
    private boolean open;

    public SpeedDialView(Context context) {
        this(context, null);
    }

    public SpeedDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        actions = new LinearLayout(context);
        actions.setOrientation(VERTICAL);
        actions.setGravity(Gravity.END);
        actions.setVisibility(GONE);
        addView(actions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The main button is a plain TextView showing "+" or "×" on a drawn circle, where the
        // library uses a FloatingActionButton.
        mainButton = new TextView(context);
        mainButton.setText("+");
        mainButton.setTextSize(28);
        mainButton.setTextColor(Color.WHITE);
        mainButton.setGravity(Gravity.CENTER);
        mainButton.setBackground(circle(0xFF50BDC8));
        // Opening and closing show or hide the action column at once, without the library's
        // animation.
        mainButton.setOnClickListener(v -> {
            if (open) {
                close();
            } else {
                open();
            }
        });
        int size = dp(56);
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(dp(16), dp(8), dp(16), dp(16));
        addView(mainButton, params);
    }

    /**
     * Returns nothing, while the library's addActionItem returns the view it creates for the item.
     */
    public void addActionItem(SpeedDialActionItem item) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(getContext());
        label.setText(item.getLabel());
        label.setTextColor(item.getLabelColor());
        GradientDrawable labelBackground = new GradientDrawable();
        labelBackground.setColor(item.getLabelBackgroundColor());
        labelBackground.setCornerRadius(dp(4));
        label.setBackground(labelBackground);
        label.setPadding(dp(8), dp(4), dp(8), dp(4));
        row.addView(label);
        ImageView fab = new ImageView(getContext());
        fab.setImageResource(item.getFabImageResource());
        fab.setBackground(circle(item.getFabBackgroundColor()));
        fab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        fab.setPadding(dp(8), dp(8), dp(8), dp(8));
        LayoutParams fabParams = new LayoutParams(dp(40), dp(40));
        fabParams.setMargins(dp(12), dp(6), dp(24), dp(6));
        row.addView(fab, fabParams);
        View.OnClickListener choose = v -> {
            if (listener == null || !listener.onActionSelected(item)) {
                close();
            }
        };
        label.setOnClickListener(choose);
        fab.setOnClickListener(choose);
        actions.addView(row);
    }

    public void setOnActionSelectedListener(OnActionSelectedListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Private here, so the dial opens only by a tap on the main button; the library's open() is
     * public.
     */
    private void open() {
        open = true;
        actions.setVisibility(VISIBLE);
        mainButton.setText("×");
    }

    public void close() {
        open = false;
        actions.setVisibility(GONE);
        mainButton.setText("+");
    }

    private GradientDrawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public interface OnActionSelectedListener {
        boolean onActionSelected(SpeedDialActionItem actionItem);
    }
}
