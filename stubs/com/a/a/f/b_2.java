/*
 * Stand-in for Android-PickerView under the obfuscated name the vital-sign screens use for its
 * OptionsPickerView (not served here, see com.bigkoo.pickerview): that picker under this name.
 */
package com.a.a.f;

import com.bigkoo.pickerview.builder.PickerOptions;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class b_2<T> extends OptionsPickerView<T> {

    public b_2(PickerOptions options) {
        super(options);
    }
}
