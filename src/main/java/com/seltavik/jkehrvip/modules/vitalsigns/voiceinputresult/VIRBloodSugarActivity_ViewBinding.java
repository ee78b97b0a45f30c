/*
 * Finds each view the blood-sugar activity needs by id, stores it in the matching field, and
 * clears those fields on unbind. The one-argument constructor searches from the activity window's
 * decor view and forwards to the two-argument constructor. That constructor lets the base class
 * bind its own views before assigning the six fields here. unbind clears this class's fields first
 * and then lets the base class release its own, mirroring the order of binding.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.seltavik.jkehrvip.widget.FlatButton;

public class VIRBloodSugarActivity_ViewBinding extends BaseActivity_ViewBinding {
    private VIRBloodSugarActivity target;

    @UiThread
    public VIRBloodSugarActivity_ViewBinding(VIRBloodSugarActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VIRBloodSugarActivity_ViewBinding(VIRBloodSugarActivity target, View source) {
        super(target, source);
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view is not of the given
        // class. The quoted text names the failing field in that error.
        target.mLlBloodSugar = Utils.findRequiredViewAsType(source, R.id.ll_blood_sugar, "field 'mLlBloodSugar'", LinearLayout.class);
        target.mEdtBloodSugar = Utils.findRequiredViewAsType(source, R.id.edt_blood_sugar, "field 'mEdtBloodSugar'", EditText.class);
        target.mRgMeal = Utils.findRequiredViewAsType(source, R.id.rg_meal, "field 'mRgMeal'", RadioGroup.class);
        target.mRlTime = Utils.findRequiredViewAsType(source, R.id.rl_time, "field 'mRlTime'", RelativeLayout.class);
        target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
        target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mBtnConfirm'", FlatButton.class);
    }

    @Override
    public void unbind() {
        VIRBloodSugarActivity target = this.target;
        // Calling unbind twice throws, because target is set to null below on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLlBloodSugar = null;
        target.mEdtBloodSugar = null;
        target.mRgMeal = null;
        target.mRlTime = null;
        target.mTvTime = null;
        target.mBtnConfirm = null;

        super.unbind();
    }
}
