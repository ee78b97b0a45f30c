/*
 * The constructor builds the dialog once: its window sits at the bottom, spans the screen's width
 * and slides in. It also wires the three buttons: the two share buttons report their type through
 * the listener, and cancel just closes the dialog. show and dismiss only pass on to the dialog, so
 * one instance can be shown again.
 */
package com.seltavik.jkehrvip.modules.headlines.details.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.utils.ScreenUtils;

/**
 * A bottom dialog that asks where to share: WeChat moments (share type 0) or a WeChat friend
 * (share type 1). This view is never attached to a layout; it only owns the dialog.
 */
public class ShareDialogView extends FrameLayout {
    public static final int SHARE_MOMENTS = 0;
    public static final int SHARE_FRIENDS = 1;

    private final Dialog dialog;
    private OnShareClickListener shareClickListener;

    public ShareDialogView(Context context) {
        super(context);
        dialog = new Dialog(context, R.style.ShareDialogView);
        dialog.setContentView(R.layout.dialog_share_view);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.SlideAnim);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is set in pixels from the screen, so the sheet spans it edge to edge.
            lp.width = ScreenUtils.getScreenWidth(context);
            window.setAttributes(lp);
        }

        dialog.findViewById(R.id.tv_share_moments).setOnClickListener(v -> dispatch(SHARE_MOMENTS));
        dialog.findViewById(R.id.tv_share_friends).setOnClickListener(v -> dispatch(SHARE_FRIENDS));
        // Cancel never calls the listener; tapping outside closes the dialog the same way.
        dialog.findViewById(R.id.tv_share_cancel).setOnClickListener(v -> dismiss());
    }

    private void dispatch(int shareType) {
        // With no listener set, a share tap does nothing and the dialog stays open.
        if (shareClickListener != null) {
            shareClickListener.onShareClick(shareType);
        }
    }

    public void setOnShareClickListener(OnShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnShareClickListener {
        /**
         * @param shareType {@link #SHARE_MOMENTS} or {@link #SHARE_FRIENDS}
         */
        void onShareClick(int shareType);
    }
}
