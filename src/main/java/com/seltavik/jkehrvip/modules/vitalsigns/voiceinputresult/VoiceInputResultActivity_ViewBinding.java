/*
 * Connects the activity's view fields to the inflated layout and routes clicks on the re-record
 * text to the activity's onClick. The constructor looks up each view by ID and stores it in the
 * matching field. It keeps the clickable view so that unbind can detach its listener. unbind nulls
 * every field and that listener, then calls the base unbind, so each binding is undone exactly
 * once.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.seltavik.jkehrvip.widget.FlatButton;

public class VoiceInputResultActivity_ViewBinding extends BaseActivity_ViewBinding {

	private VoiceInputResultActivity target;
	private View voiceInputAgainView;

	@UiThread
	public VoiceInputResultActivity_ViewBinding(VoiceInputResultActivity target) {
		// With no source given, views are looked up from the activity window's decor view.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public VoiceInputResultActivity_ViewBinding(final VoiceInputResultActivity target, View source) {
		// The base binding runs first, then this class's fields are filled.
		super(target, source);
		this.target = target;
		// Each lookup throws, naming the field, if the ID is absent or the view has another type,
		// so a layout mismatch shows at bind time rather than as a null field.
		target.mLlOneData = Utils.findRequiredViewAsType(source, R.id.ll_one_data, "field 'mLlOneData'", LinearLayout.class);
		target.mTvOneType = Utils.findRequiredViewAsType(source, R.id.tv_one_vital_sign_type, "field 'mTvOneType'", TextView.class);
		target.mEtOneInputNum = Utils.findRequiredViewAsType(source, R.id.et_one_vital_sign_num, "field 'mEtOneInputNum'", EditText.class);
		target.mTvOneTypeUnit = Utils.findRequiredViewAsType(source, R.id.tv_one_type_unit, "field 'mTvOneTypeUnit'", TextView.class);
		target.mLlTwoData = Utils.findRequiredViewAsType(source, R.id.ll_double_data, "field 'mLlTwoData'", LinearLayout.class);
		target.mTvTwoTypeHigh = Utils.findRequiredViewAsType(source, R.id.tv_two_type_high, "field 'mTvTwoTypeHigh'", TextView.class);
		target.mEtTwoTypeHighNum = Utils.findRequiredViewAsType(source, R.id.et_two_type_num, "field 'mEtTwoTypeHighNum'", EditText.class);
		target.mTvTwoTypeUnit = Utils.findRequiredViewAsType(source, R.id.tv_two_type_unit, "field 'mTvTwoTypeUnit'", TextView.class);
		target.mTvTwoTypeLow = Utils.findRequiredViewAsType(source, R.id.tv_two_type_low, "field 'mTvTwoTypeLow'", TextView.class);
		target.mEtTwoTypeLowNum = Utils.findRequiredViewAsType(source, R.id.et_two_type_num_low, "field 'mEtTwoTypeLowNum'", EditText.class);
		target.mTvTwoTypeLowUnit = Utils.findRequiredViewAsType(source, R.id.tv_two_type_low_unit, "field 'mTvTwoTypeLowUnit'", TextView.class);
		target.mFbSubmitResult = Utils.findRequiredViewAsType(source, R.id.fb_submit_result, "field 'mFbSubmitResult'", FlatButton.class);
		// This one view backs both a field and the onClick method, so it is fetched once, cast
		// separately, and kept in voiceInputAgainView.
		View view = Utils.findRequiredView(source, R.id.tv_voice_input_again, "field 'mTvVoiceInputAgain' and method 'onClick'");
		target.mTvVoiceInputAgain = Utils.castView(view, R.id.tv_voice_input_again, "field 'mTvVoiceInputAgain'", TextView.class);
		this.voiceInputAgainView = view;
		// DebouncingOnClickListener filters rapid repeat clicks before forwarding to
		// target.onClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
	}

	@Override
	public void unbind() {
		VoiceInputResultActivity target = this.target;
		// target doubles as the bound flag: a second unbind finds it null and throws.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		} else {
			this.target = null;
			target.mLlOneData = null;
			target.mTvOneType = null;
			target.mEtOneInputNum = null;
			target.mTvOneTypeUnit = null;
			target.mLlTwoData = null;
			target.mTvTwoTypeHigh = null;
			target.mEtTwoTypeHighNum = null;
			target.mTvTwoTypeUnit = null;
			target.mTvTwoTypeLow = null;
			target.mEtTwoTypeLowNum = null;
			target.mTvTwoTypeLowUnit = null;
			target.mFbSubmitResult = null;
			target.mTvVoiceInputAgain = null;
			// Removing the listener drops the anonymous class's reference to the activity.
			this.voiceInputAgainView.setOnClickListener(null);
			this.voiceInputAgainView = null;
			super.unbind();
		}
	}
}
