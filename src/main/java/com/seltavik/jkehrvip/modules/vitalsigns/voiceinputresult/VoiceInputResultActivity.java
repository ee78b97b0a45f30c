/*
 * Shows a vital-sign reading recognised from voice, lets the user correct it, and submits it
 * through the presenter. The integer voiceInputType from the intent picks the form: 1 shows the
 * paired high and low blood-pressure fields, while 2, 3 and 4 show the single field labelled blood
 * sugar, body fat or weight. Text watchers clamp values while they are typed. The throttled submit
 * button trims the text with handleInputResult and calls the matching presenter method. A
 * successful upload comes back through finishActivity, which closes this screen together with
 * VoiceInputActivity.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jakewharton.rxbinding2.view.RxView;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.home.event.RefreshEvent;
import com.seltavik.jkehrvip.modules.im.utils.StringUtils;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinput.VoiceInputActivity;
import com.seltavik.jkehrvip.utils.ActivityStack;
import com.seltavik.jkehrvip.utils.PreferenceUtils;
import com.seltavik.jkehrvip.widget.FlatButton;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 语音输入结果页面
 */
public class VoiceInputResultActivity extends BaseActivity<VoiceInputResultView, VoiceInputResultPresenter>
		implements VoiceInputResultView {

	/**
	 * Intent extra keys for the recognised values: the two blood-pressure readings, and the single
	 * value used by types 2 to 4.
	 */
	public static final String HIGH_BLOOD_PRESS_KEY = "high_blood_press";
	public static final String LOW_BLOOD_PRESS_KEY = "low_blood_press";
	public static final String ELSE_NUM_KEY = "else_num";

	@BindView(R.id.ll_one_data)
	LinearLayout mLlOneData;
	@BindView(R.id.tv_one_vital_sign_type)
	TextView mTvOneType;
	@BindView(R.id.et_one_vital_sign_num)
	EditText mEtOneInputNum;
	@BindView(R.id.tv_one_type_unit)
	TextView mTvOneTypeUnit;
	@BindView(R.id.ll_double_data)
	LinearLayout mLlTwoData;
	@BindView(R.id.tv_two_type_high)
	TextView mTvTwoTypeHigh;
	@BindView(R.id.et_two_type_num)
	EditText mEtTwoTypeHighNum;
	@BindView(R.id.tv_two_type_unit)
	TextView mTvTwoTypeUnit;
	@BindView(R.id.tv_two_type_low)
	TextView mTvTwoTypeLow;
	@BindView(R.id.et_two_type_num_low)
	EditText mEtTwoTypeLowNum;
	@BindView(R.id.tv_two_type_low_unit)
	TextView mTvTwoTypeLowUnit;
	@BindView(R.id.fb_submit_result)
	FlatButton mFbSubmitResult;
	@BindView(R.id.tv_voice_input_again)
	TextView mTvVoiceInputAgain;

	/**
	 * 1 is blood pressure, 2 blood sugar, 3 body fat and 4 weight; any other value, including the
	 * default -1, makes both the field setup and submit do nothing.
	 */
	private int voiceInputType;
	/**
	 * Re-entry guard for the single-value watcher only: that watcher's own setText fires
	 * onTextChanged again, and this flag makes the nested call return at once.
	 */
	private boolean isUpdatingText = false;
	/**
	 * Read from preferences, with -1 when absent, and sent unchanged with every submission.
	 */
	private int memberId;
	private PreferenceUtils preferences;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_voice_input_result;
	}

	@Override
	protected void initViews() {
		preferences = PreferenceUtils.getInstance();
		memberId = preferences.getInt("memberId", -1);
		initTitleBar(null, "录入结果", null);
		setupListeners();
	}

	/**
	 * 提交结果
	 */
	private void submitResult(Object obj) {
		// All three fields are read whatever the type; only the ones matching voiceInputType are
		// used below.
		String twoTypeHigh = mEtTwoTypeHighNum.getText().toString();
		String twoTypeLow = mEtTwoTypeLowNum.getText().toString();
		String oneType = mEtOneInputNum.getText().toString();
		switch (voiceInputType) {
			case 1:
				// Blood pressure only checks that both fields are non-empty; the single-value
				// cases also reject a lone ".", which handleInputResult would turn into "0.".
				if (!StringUtils.isEmpty(twoTypeHigh) && !StringUtils.isEmpty(twoTypeLow)) {
					// handleInputResult returns null for text made only of zeros, such as "000";
					// the presenter's own empty check then shows its prompt instead of uploading.
					mPresenter.submitBloodPressData(memberId, handleInputResult(twoTypeHigh), handleInputResult(twoTypeLow));
				} else {
					showMessage("请输入血压值");
				}
				break;
			case 2:
				if (!StringUtils.isEmpty(oneType) && !".".equals(oneType)) {
					mPresenter.submitBloodSugarData(memberId, handleInputResult(oneType));
				} else {
					showMessage("请输入血糖值");
				}
				break;
			case 3:
				if (!StringUtils.isEmpty(oneType) && !".".equals(oneType)) {
					mPresenter.submitBodyFatData(memberId, handleInputResult(oneType));
				} else {
					showMessage("请输入体脂值");
				}
				break;
			case 4:
				if (!StringUtils.isEmpty(oneType) && !".".equals(oneType)) {
					mPresenter.submitWeightData(memberId, handleInputResult(oneType));
				} else {
					showMessage("请输入体重值");
				}
				break;
		}
	}

	private void setupListeners() {
		//高压上限 300
		mEtTwoTypeHighNum.addTextChangedListener(new TextWatcher() {
			int lastLength = 0;
			// Holds the caret position from before the edit, so it can be put back after clamping.
			int cursorPosition = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastLength = s.length();
				cursorPosition = mEtTwoTypeHighNum.getSelectionStart();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && !StringUtils.isEmpty(s.toString())) {
					// Values above 300 are replaced by "300". For example, "30" plus a typed "5"
					// gives "305", which becomes "300" with the caret back at 2. The setText fires
					// this method again with "300", which is not above 300, so it stops there.
					if (Integer.parseInt(s.toString()) > 300) {
						mEtTwoTypeHighNum.setText("300");
						mEtTwoTypeHighNum.setSelection(cursorPosition);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//低压上限 300
		mEtTwoTypeLowNum.addTextChangedListener(new TextWatcher() {
			int lastLength = 0;
			int cursorPosition = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastLength = s.length();
				cursorPosition = mEtTwoTypeLowNum.getSelectionStart();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && !StringUtils.isEmpty(s.toString())) {
					// Same clamp as the high field; the nested call from setText sees "300" and
					// changes nothing.
					if (Integer.parseInt(s.toString()) > 300) {
						mEtTwoTypeLowNum.setText("300");
						mEtTwoTypeLowNum.setSelection(cursorPosition);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//血糖、体脂上限 99.9，其他上限 300
		mEtOneInputNum.addTextChangedListener(new TextWatcher() {
			int lastLength = 0;
			int cursorPosition = 0;
			private double parsedValue;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastLength = s.length();
				cursorPosition = mEtOneInputNum.getSelectionStart();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isUpdatingText) {
					return;
				}
				isUpdatingText = true;
				// Empty text and a lone "." are taken as 0 rather than parsed; "5." parses to 5.0.
				if (s != null && !StringUtils.isEmpty(s.toString()) && !".".equals(s.toString())) {
					parsedValue = Double.parseDouble(s.toString());
				} else {
					parsedValue = 0;
				}
				// The cap depends on voiceInputType at the moment of typing. Blood sugar and body
				// fat stop at 99.9, and reaching exactly 99.9 also rewrites the text, so "99.90"
				// becomes "99.9". Other types are capped only above 300.
				if (voiceInputType == 2 || voiceInputType == 3) {
					if (parsedValue >= 99.9) {
						mEtOneInputNum.setText("99.9");
					}
				} else {
					if (parsedValue > 300) {
						mEtOneInputNum.setText("300");
					}
				}
				// Cleared only after any setText, so the nested callback caused by that call has
				// already returned.
				isUpdatingText = false;

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// throttleFirst passes the first tap and drops taps for the next second, so a quick double
		// tap sends one request.
		RxView.clicks(mFbSubmitResult)
			  .throttleFirst(1L, TimeUnit.SECONDS)
			  .as(autoDispose())
			  .subscribe(this::submitResult);

	}

	/**
	 * Re-record finishes only this screen, unlike finishActivity, which also closes
	 * VoiceInputActivity.
	 */
	@OnClick(R.id.tv_voice_input_again)
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_voice_input_again:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void loadIntentData() {
		// A missing extra gives -1, which matches no case below.
		this.voiceInputType = getIntent().getIntExtra("voice_input_type", -1);
		String high_blood_press = getIntent().getStringExtra(VoiceInputResultActivity.HIGH_BLOOD_PRESS_KEY);
		String low_blood_press = getIntent().getStringExtra(VoiceInputResultActivity.LOW_BLOOD_PRESS_KEY);
		String else_num = getIntent().getStringExtra(VoiceInputResultActivity.ELSE_NUM_KEY);
		switch (voiceInputType) {
			case 1:
				// INVISIBLE keeps the hidden block's space in the layout, unlike GONE.
				mLlOneData.setVisibility(View.INVISIBLE);
				mLlTwoData.setVisibility(View.VISIBLE);
				// Both readings must be present to prefill; if either is missing, both fields stay
				// empty. The caret is then placed at the end of each text.
				if (!StringUtils.isEmpty(high_blood_press) && !StringUtils.isEmpty(low_blood_press)) {
					mEtTwoTypeHighNum.setText(high_blood_press);
					mEtTwoTypeLowNum.setText(low_blood_press);
					mEtTwoTypeHighNum.setSelection(high_blood_press.length());
					mEtTwoTypeLowNum.setSelection(low_blood_press.length());
				}

				break;
			case 2:
				mLlOneData.setVisibility(View.VISIBLE);
				mLlTwoData.setVisibility(View.INVISIBLE);
				mTvOneType.setText("血糖");
				mTvOneTypeUnit.setText("mmol/L");
				if (!StringUtils.isEmpty(else_num)) {
					// This setText runs the single-value watcher, so a recognised value above this
					// type's cap is clamped before it is shown.
					mEtOneInputNum.setText(else_num);
					mEtOneInputNum.setSelection(else_num.length());
				}
				break;
			case 3:
				mLlOneData.setVisibility(View.VISIBLE);
				mLlTwoData.setVisibility(View.INVISIBLE);
				mTvOneType.setText("体脂");
				mTvOneTypeUnit.setText("%");
				if (!StringUtils.isEmpty(else_num)) {
					mTvOneType.setText("体脂");
					mEtOneInputNum.setText(else_num);
					mEtOneInputNum.setSelection(else_num.length());
				}
				break;
			case 4:
				mLlOneData.setVisibility(View.VISIBLE);
				mLlTwoData.setVisibility(View.INVISIBLE);
				mTvOneType.setText("体重");
				mTvOneTypeUnit.setText("kg");
				if (!StringUtils.isEmpty(else_num)) {
					mEtOneInputNum.setText(else_num);
					mEtOneInputNum.setSelection(else_num.length());
				}
				break;
		}
	}

	@Override
	public void finishActivity() {
		// The RefreshEvent is posted before either screen closes. VoiceInputActivity is finished
		// through the activity stack and then this one, so the user does not land back on the
		// voice screen.
		EventBus.getDefault().post(new RefreshEvent());
		showMessage("提交成功！");

		ActivityStack.getInstance().finishActivity(VoiceInputActivity.class);
		finish();
	}

	@Override
	public String getPageName() {
		return "语音录入结果";
	}

	/**
	 * 处理录入的数字：去掉空格并截掉开头的 0，以小数点开头时补为 "0."；以 "0." 开头的数字原样返回
	 */
	public String handleInputResult(String text) {
		// Examples: "12 3" gives "123", "0070" gives "70", ".5" and "00.5" give "0.5", "0.5" is
		// kept, and empty text or only zeros gives null.
		text = text.replace(" ", "");
		char[] chars = text.toCharArray();
		// 0 marks a missing character, so text shorter than two characters never matches the "0."
		// test below.
		char charFirst = 0;
		char charSecond = 0;
		String iString = null;

		if (chars.length >= 1) {
			charFirst = chars[0];
		}
		if (chars.length >= 2) {
			charSecond = chars[1];
		}
		for (int i = 0; i < chars.length; i++) {
			if ('0' != chars[i] && '.' != chars[i]) {
				iString = text.substring(i, text.length());
				break;
			} else if ('0' != chars[i] && '.' == chars[i]) {
				iString = "0." + text.substring(i + 1, text.length());
				break;
			}
		}
		// Text starting with "0." is returned whole after spaces are removed, overriding the loop;
		// for "0.05" the loop builds the same "0.05".
		if (charFirst == '0' && charSecond == '.') {
			iString = text;
		}
		return iString;
	}
}
