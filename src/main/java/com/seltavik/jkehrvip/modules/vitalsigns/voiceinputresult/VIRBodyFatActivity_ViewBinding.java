/*
 * Connects VIRBodyFatActivity's annotated view fields to the views in its layout and later
 * releases them. The constructor runs the base binding first and then fills every field from the
 * source view tree. unbind reverses this, clearing this class's fields before handing over to the
 * base class.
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

public class VIRBodyFatActivity_ViewBinding extends BaseActivity_ViewBinding {
	private VIRBodyFatActivity target;

	@UiThread
	public VIRBodyFatActivity_ViewBinding(VIRBodyFatActivity target) {
		// Without an explicit root, the search starts at the activity window's decor view, which
		// holds the whole content layout.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public VIRBodyFatActivity_ViewBinding(VIRBodyFatActivity target, View source) {
		super(target, source);

		this.target = target;

		// Each lookup throws with the field's name if the id is missing or the view has another
		// type, so layout ids and field types must stay in step.
		target.mLlBodyFat = Utils.findRequiredViewAsType(source, R.id.ll_body_fat, "field 'mLlBodyFat'", LinearLayout.class);
		target.mEdtBodyFat = Utils.findRequiredViewAsType(source, R.id.edt_body_fat, "field 'mEdtBodyFat'", EditText.class);
		target.mRlTime = Utils.findRequiredViewAsType(source, R.id.rl_time, "field 'mRlTime'", RelativeLayout.class);
		target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
		target.mRlSex = Utils.findRequiredViewAsType(source, R.id.rl_sex, "field 'mRlSex'", RelativeLayout.class);
		target.mTvSex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'mTvSex'", TextView.class);
		target.mRlMuscleContent = Utils.findRequiredViewAsType(source, R.id.rl_muscle_content, "field 'mRlMuscleContent'", RelativeLayout.class);
		target.mEdtMuscleContent = Utils.findRequiredViewAsType(source, R.id.edt_muscle_content, "field 'mEdtMuscleContent'", EditText.class);
		target.mRlBoneContent = Utils.findRequiredViewAsType(source, R.id.rl_bone_content, "field 'mRlBoneContent'", RelativeLayout.class);
		target.mEdtBoneContent = Utils.findRequiredViewAsType(source, R.id.edt_bone_content, "field 'mEdtBoneContent'", EditText.class);
		target.mRlWaterContent = Utils.findRequiredViewAsType(source, R.id.rl_water_content, "field 'mRlWaterContent'", RelativeLayout.class);
		target.mEdtWaterContent = Utils.findRequiredViewAsType(source, R.id.edt_water_content, "field 'mEdtWaterContent'", EditText.class);
		target.mRlMetabolism = Utils.findRequiredViewAsType(source, R.id.rl_metabolism, "field 'mRlMetabolism'", RelativeLayout.class);
		target.mEdtMetabolism = Utils.findRequiredViewAsType(source, R.id.edt_metabolism, "field 'mEdtMetabolism'", EditText.class);
		target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mBtnConfirm'", FlatButton.class);
	}

	@Override
	public void unbind() {
		// Reading target into a local and nulling the field first makes a second unbind throw
		// instead of clearing twice.
		VIRBodyFatActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// Dropping each view reference lets the views be freed even while the activity object is
		// still referenced.
		target.mLlBodyFat = null;
		target.mEdtBodyFat = null;
		target.mRlTime = null;
		target.mTvTime = null;
		target.mRlSex = null;
		target.mTvSex = null;
		target.mRlMuscleContent = null;
		target.mEdtMuscleContent = null;
		target.mRlBoneContent = null;
		target.mEdtBoneContent = null;
		target.mRlWaterContent = null;
		target.mEdtWaterContent = null;
		target.mRlMetabolism = null;
		target.mEdtMetabolism = null;
		target.mBtnConfirm = null;

		// The base bindings are cleared last, the reverse of the constructor, which ran super
		// first.
		super.unbind();
	}
}
