/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which is not served here (tried
 * com.contrarywind:Android-PickerView:4.1.9): the answer of an options picker, the row picked in
 * each column and the confirm button.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
