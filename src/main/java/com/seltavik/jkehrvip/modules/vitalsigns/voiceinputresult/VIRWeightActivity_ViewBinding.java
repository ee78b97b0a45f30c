/*
 * Connects VIRWeightActivity's annotated view fields to the views in its layout and later releases
 * them. The constructor runs the base binding first and then fills the fields, and unbind clears
 * them before the base class clears its own.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.seltavik.jkehrvip.widget.FlatButton;

public class VIRWeightActivity_ViewBinding extends BaseActivity_ViewBinding {
	private VIRWeightActivity target;

	@UiThread
	public VIRWeightActivity_ViewBinding(VIRWeightActivity target) {
		// Without an explicit root, the activity window's decor view is searched.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public VIRWeightActivity_ViewBinding(VIRWeightActivity target, View source) {
		super(target, source);

		this.target = target;

		// Each lookup throws with the field's name if the id is missing or the view has another
		// type.
		target.mLlWeight = Utils.findRequiredViewAsType(source, R.id.ll_weight, "field 'mLlWeight'", LinearLayout.class);
		target.mEdtWeight = Utils.findRequiredViewAsType(source, R.id.edt_weight, "field 'mEdtWeight'", EditText.class);
		target.mRlHeight = Utils.findRequiredViewAsType(source, R.id.rl_height, "field 'mRlHeight'", RelativeLayout.class);
		target.mEdtHeight = Utils.findRequiredViewAsType(source, R.id.edt_height, "field 'mEdtHeight'", EditText.class);
		target.mRlTime = Utils.findRequiredViewAsType(source, R.id.rl_time, "field 'mRlTime'", RelativeLayout.class);
		target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
		target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mBtnConfirm'", FlatButton.class);
	}

	@Override
	public void unbind() {
		// Nulling target first makes a second unbind throw rather than clear twice.
		VIRWeightActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.mLlWeight = null;
		target.mEdtWeight = null;
		target.mRlHeight = null;
		target.mEdtHeight = null;
		target.mRlTime = null;
		target.mTvTime = null;
		target.mBtnConfirm = null;

		// The base bindings are released last, the reverse of the order the constructor used.
		super.unbind();
	}
}
