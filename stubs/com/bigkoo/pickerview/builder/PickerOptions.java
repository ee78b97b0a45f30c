/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which is not served here (tried
 * com.contrarywind:Android-PickerView:4.1.9): the settings a builder gathers for its picker.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    public boolean outSideCancelable = true;
    /** Colours as given, or null for the platform's own. */
    public Integer backgroundColor;
    public Integer submitColor;
    public Integer cancelColor;
    public int option1;
    /** The text after the first column's wheel. */
    public String label1;
    /** The texts after the year, month, day, hours, minutes and seconds wheels; null for none. */
    public String[] timeLabels = new String[6];
    /** Whether the picker shows in the middle of the screen rather than as a sheet at the bottom. */
    public boolean isDialog;
    /** Which of year, month, day, hours, minutes and seconds get a wheel. */
    public boolean[] type = {true, true, true, true, true, true};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;

    PickerOptions(Context context) {
        this.context = context;
    }
}
