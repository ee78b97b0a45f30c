/*
 * Shows a bottom-anchored dialog in which the user picks either a refund type (two options) or a
 * refund reason (four options), depending on the mode passed to setDataAndShow. Each radio change
 * records the choice as a 1-based number. The submit button then sends the mode and that number to
 * ItemClickListener and closes the dialog. A choice is kept across later shows only once it has
 * been submitted, and setOnItemClickListener must be called before submit because onClick calls
 * the listener directly.
 */
package com.seltavik.jkehrvip.modules.me.order.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.utils.ScreenUtils;
import com.seltavik.jkehrvip.widget.FlatButton;

import worker8.com.github.radiogroupplus.RadioGroupPlus;

public class RefundDialogView extends FrameLayout implements View.OnClickListener,
        RadioGroupPlus.OnCheckedChangeListener {

    private Context context;
    private Dialog dialog;

    private RadioGroupPlus typeGroup;
    private RadioButton typeButton1;
    private RadioButton typeButton2;

    private RadioGroupPlus reasonGroup;
    private RadioButton reasonButton1;
    private RadioButton reasonButton2;
    private RadioButton reasonButton3;
    private RadioButton reasonButton4;

    /**
     * 0 means no type is checked, and 1 or 2 stand for the first or second type button.
     */
    private int selectedType = 0;
    /**
     * 0 means no reason is checked, and 1 to 4 stand for the four reason buttons in order.
     */
    private int selectedReason = 0;

    /**
     * 0 selects type mode, and any other value selects reason mode.
     */
    private int refundType;

    /**
     * These flags are set only by a submit in the matching mode, and they decide whether the next
     * show restores the old choice or clears it.
     */
    private boolean typeChosen = false;
    private boolean reasonChosen = false;

    public ItemClickListener listener;

    public RefundDialogView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.ShareDialogView);
            dialog.setContentView(R.layout.dialog_refund_view);
            dialog.setCanceledOnTouchOutside(true);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.SlideAnim);
                WindowManager.LayoutParams lp;
                lp = window.getAttributes();
                // Sets the dialog width to the full screen width from ScreenUtils.
                lp.width = ScreenUtils.getScreenWidth(context);
            }

            typeGroup = dialog.findViewById(R.id.rgp_refund_type);
            typeButton1 = dialog.findViewById(R.id.rb_type_1);
            typeButton2 = dialog.findViewById(R.id.rb_type_2);

            reasonGroup = dialog.findViewById(R.id.rgp_refund_reason);
            reasonButton1 = dialog.findViewById(R.id.rb_reason_1);
            reasonButton2 = dialog.findViewById(R.id.rb_reason_2);
            reasonButton3 = dialog.findViewById(R.id.rb_reason_3);
            reasonButton4 = dialog.findViewById(R.id.rb_reason_4);

            FlatButton submitButton = dialog.findViewById(R.id.fb_refund_submit);

            // Both groups share this listener, and onCheckedChanged tells them apart by the
            // checked button id alone.
            typeGroup.setOnCheckedChangeListener(this);
            reasonGroup.setOnCheckedChangeListener(this);
            submitButton.setOnClickListener(this);
        }
    }

    public void setDataAndShow(int type) {
        refundType = type;
        if (refundType == 0) {
            // type group
            typeGroup.setVisibility(View.VISIBLE);
            reasonGroup.setVisibility(View.GONE);
            // Before any submit, every show starts blank: picking type 2 and closing without
            // submitting shows nothing checked next time. After submitting type 2, the next show
            // checks typeButton2 again.
            if (!typeChosen) {
                typeGroup.clearCheck();
                selectedType = 0;
            } else {
                switch (selectedType) {
                    case 1:
                        typeButton1.setChecked(true);
                        break;

                    case 2:
                        typeButton2.setChecked(true);
                        break;
                }
            }

        } else {
            // reason group
            typeGroup.setVisibility(View.GONE);
            reasonGroup.setVisibility(View.VISIBLE);
            // Reason mode follows the same rule as type mode, restoring reasons 1 to 4 only after
            // a reason has been submitted.
            if (!reasonChosen) {
                reasonGroup.clearCheck();
                selectedReason = 0;
            } else {
                switch (selectedReason) {
                    case 1:
                        reasonButton1.setChecked(true);
                        break;

                    case 2:
                        reasonButton2.setChecked(true);
                        break;

                    case 3:
                        reasonButton3.setChecked(true);
                        break;

                    case 4:
                        reasonButton4.setChecked(true);
                        break;
                }
            }
        }
        show();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        // The isShowing check lets dismiss be called when the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The value reported is 0 when the user submits without checking anything.
        if (refundType == 0) {
            typeChosen = true;
            listener.onItemClickListener(refundType, selectedType);
        } else {
            reasonChosen = true;
            listener.onItemClickListener(refundType, selectedReason);
        }

        dismiss();
    }

    @Override
    public void onCheckedChanged(RadioGroupPlus group, int checkedId) {
        // An id that matches none of the cases leaves both stored selections unchanged.
        switch (checkedId) {
            case R.id.rb_type_1:
                selectedType = 1;
                break;
            case R.id.rb_type_2:
                selectedType = 2;
                break;

            case R.id.rb_reason_1:
                selectedReason = 1;
                break;
            case R.id.rb_reason_2:
                selectedReason = 2;
                break;
            case R.id.rb_reason_3:
                selectedReason = 3;
                break;
            case R.id.rb_reason_4:
                selectedReason = 4;
                break;
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * refundTypeSelect receives the 1-based selection for the given refundType, or 0 when nothing
     * was checked.
     */
    public interface ItemClickListener {
        void onItemClickListener(int refundType, int refundTypeSelect);
    }


}
