/*
 * Stand-in for Android-PickerView under the obfuscated name the vital-sign screens use for its
 * OptionsPickerBuilder (not served here, see com.bigkoo.pickerview): that builder under this name,
 * whose chain builds the picker under its obfuscated name, com.a.a.f.b_2.
 */
package com.a.a.b;

import android.content.Context;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class a_2 extends OptionsPickerBuilder {

    public a_2(Context context, OnOptionsSelectListener listener) {
        super(context, listener);
    }

    @Override
    public a_2 setOutSideCancelable(boolean cancelable) {
        super.setOutSideCancelable(cancelable);
        return this;
    }

    @Override
    public a_2 isDialog(boolean isDialog) {
        super.isDialog(isDialog);
        return this;
    }

    @Override
    public <T> com.a.a.f.b_2<T> build() {
        return new com.a.a.f.b_2<>(options);
    }
}
