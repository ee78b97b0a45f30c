package com.seltavik.jkehrvip.modules.vitalsigns.heartrate.widget;

import android.app.Dialog;
import android.content.Context;

import com.seltavik.jkehrvip.R;

/**
 * Shown as a measurement starts: how to hold the finger over the camera.
 */
public class HeartRateDialog extends Dialog {

    public HeartRateDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_heart_rate);
        setCanceledOnTouchOutside(false);
    }
}
