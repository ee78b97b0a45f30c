/*
 * Stand-in for Android-PickerView under the obfuscated name the vital-sign screens use for its
 * TimePickerBuilder (not served here, see com.bigkoo.pickerview): that builder under this name.
 */
package com.a.a.b;

import android.content.Context;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

public class b_2 extends TimePickerBuilder {

    public b_2(Context context, OnTimeSelectListener listener) {
        super(context, listener);
    }
}
