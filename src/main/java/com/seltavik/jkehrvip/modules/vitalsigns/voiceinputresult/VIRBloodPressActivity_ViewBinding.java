/*
 * Finds each view the blood-pressure activity needs by id, stores it in the matching field, and
 * clears those fields on unbind. The one-argument constructor uses the activity window's decor
 * view as the search root and forwards to the two-argument constructor. That constructor lets the
 * base class bind its own views before it assigns the five fields here. unbind reverses this
 * order: it clears this class's fields first, then lets the base class release its own.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.seltavik.jkehrvip.widget.FlatButton;

public class VIRBloodPressActivity_ViewBinding extends BaseActivity_ViewBinding {
    private VIRBloodPressActivity target;

    @UiThread
    public VIRBloodPressActivity_ViewBinding(VIRBloodPressActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VIRBloodPressActivity_ViewBinding(VIRBloodPressActivity target, View source) {
        super(target, source);
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view is not of the given
        // class. The quoted text names the field in that error.
        target.mRlTime = Utils.findRequiredViewAsType(source, R.id.rl_time, "field 'mRlTime'", RelativeLayout.class);
        target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
        target.mEdtLowPress = Utils.findRequiredViewAsType(source, R.id.edt_low_press, "field 'mEdtLowPress'", EditText.class);
        target.mEdtHighPress = Utils.findRequiredViewAsType(source, R.id.edt_high_press, "field 'mEdtHighPress'", EditText.class);
        target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mBtnConfirm'", FlatButton.class);
    }

    @Override
    public void unbind() {
        VIRBloodPressActivity target = this.target;
        // A second unbind throws, because target is nulled here on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRlTime = null;
        target.mTvTime = null;
        target.mEdtLowPress = null;
        target.mEdtHighPress = null;
        target.mBtnConfirm = null;

        super.unbind();
    }
}
