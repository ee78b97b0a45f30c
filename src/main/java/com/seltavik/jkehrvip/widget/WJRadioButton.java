package com.seltavik.jkehrvip.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * The app's radio button, used for the sex choice in the basic-info dialog.
 */
public class WJRadioButton extends AppCompatRadioButton {

    public WJRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
