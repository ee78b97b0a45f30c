/*
 * Shows an editable body-fat reading with its measurement time, sex, muscle, bone, water and
 * metabolism fields, and hands them to VIRBodyFatPresenter for upload. initData fills the body-fat
 * field from the intent extra and the time from the clock. It then asks the presenter to load the
 * profile, which answers through setUserSex. Each edit field has a TextWatcher that lets the
 * presenter rewrite typed text, and each row tap focuses its field and opens the keyboard. Sex and
 * time come from picker dialogs whose callbacks update the labels and the selectedTime value that
 * submit sends.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.profile.extras.ProfileExtras;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.view.BodyFatView;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.presenter.VIRBodyFatPresenter;
import com.seltavik.jkehrvip.utils.DateUtils;
import com.seltavik.jkehrvip.utils.KeyboardUtils;
import com.seltavik.jkehrvip.utils.PreferenceUtils;
import com.seltavik.jkehrvip.widget.FlatButton;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements BodyFatView itself, so the presenter can push the loaded sex straight into this page.
 */
public class VIRBodyFatActivity extends BaseActivity<BodyFatView, VIRBodyFatPresenter> implements
		BodyFatView {

	@BindView(R.id.ll_body_fat)
	LinearLayout mLlBodyFat;
	@BindView(R.id.edt_body_fat)
	EditText mEdtBodyFat;
	@BindView(R.id.rl_time)
	RelativeLayout mRlTime;
	@BindView(R.id.tv_time)
	TextView mTvTime;
	@BindView(R.id.rl_sex)
	RelativeLayout mRlSex;
	@BindView(R.id.tv_sex)
	TextView mTvSex;
	@BindView(R.id.rl_muscle_content)
	RelativeLayout mRlMuscleContent;
	@BindView(R.id.edt_muscle_content)
	EditText mEdtMuscleContent;
	@BindView(R.id.rl_bone_content)
	RelativeLayout mRlBoneContent;
	@BindView(R.id.edt_bone_content)
	EditText mEdtBoneContent;
	@BindView(R.id.rl_water_content)
	RelativeLayout mRlWaterContent;
	@BindView(R.id.edt_water_content)
	EditText mEdtWaterContent;
	@BindView(R.id.rl_metabolism)
	RelativeLayout mRlMetabolism;
	@BindView(R.id.edt_metabolism)
	EditText mEdtMetabolism;
	@BindView(R.id.btn_confirm)
	FlatButton mBtnConfirm;

	/**
	 * Set in initData and moved by onTimeSelected. The time picker opens on it, so on the last
	 * pick.
	 */
	private Date defaultDate;
	/**
	 * Epoch milliseconds of the chosen measurement time, always set together with defaultDate;
	 * submit sends this value, not the label text.
	 */
	private long selectedTime;

	/**
	 * Picker entries built in initData; showSexPicker and onSexSelected look them up by index 0
	 * and 1, so the picker relies on initData having run.
	 */
	private List<String> sexOptions;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_vir_body_fat;
	}

	@Override
	protected void initView() {
		initTitleBar(null, "体脂数据", null);
		bindListeners();
	}

	@Override
	protected void initData() {
		// The page opens on the current time, so until a pick is made the upload uses the moment
		// initData ran.
		Calendar calendar = Calendar.getInstance();
		defaultDate = calendar.getTime();
		selectedTime = defaultDate.getTime();

		sexOptions = new ArrayList<>();
		sexOptions.add("男");
		sexOptions.add("女");

		// The prefilled value arrives as a string extra; when it is absent or empty the field
		// keeps whatever the layout gives it.
		String bodyFat = getIntent().getStringExtra("value_body_fat");
		if (!TextUtils.isEmpty(bodyFat)) {
			mEdtBodyFat.setText(bodyFat);
		}
		// Puts the cursor after any prefilled text so typing appends; on an empty field this is
		// position 0.
		mEdtBodyFat.setSelection(mEdtBodyFat.getText().length());


		String time = DateUtils.dateToString(defaultDate, "yyyy-MM-dd HH:mm");
		mTvTime.setText(time);
		// Sex is not set here; it arrives later through setUserSex, and until then submit reads
		// whatever mTvSex shows.
		mPresenter.loadProfileInfo();
	}

	@Override
	public String getPageName() {
		return null;
	}

	private void bindListeners() {
		mLlBodyFat.setOnClickListener(this::focusBodyFat);
		mEdtBodyFat.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// The presenter returns a replacement string when the typed text must change, or
				// null to keep it. setText calls this watcher again with the new text, so the
				// cycle ends only once the presenter returns null for it; the cursor is then moved
				// to the end.
				String content = mPresenter.handleEditContent(charSequence.toString(), 100, 99.9f, 3, 2);
				if (content != null) {
					mEdtBodyFat.setText(content);
					mEdtBodyFat.setSelection(content.length());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		mRlSex.setOnClickListener(this::onSexClick);
		mRlTime.setOnClickListener(this::onTimeClick);
		mRlMuscleContent.setOnClickListener(this::focusMuscleContent);
		mEdtMuscleContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Same rewrite rule as the body-fat watcher; only the limits handed to the
				// presenter differ per field.
				String content = mPresenter.handleEditContent(charSequence.toString(), 500, 500f, 3, 2);
				if (content != null) {
					mEdtMuscleContent.setText(content);
					mEdtMuscleContent.setSelection(content.length());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		mRlBoneContent.setOnClickListener(this::focusBoneContent);
		mEdtBoneContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				String content = mPresenter.handleEditContent(charSequence.toString(), 500, 500f, 3, 2);
				if (content != null) {
					mEdtBoneContent.setText(content);
					mEdtBoneContent.setSelection(content.length());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		mRlWaterContent.setOnClickListener(this::focusWaterContent);
		mEdtWaterContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				String content = mPresenter.handleEditContent(charSequence.toString(), 100f, 99.9f, 3, 2);
				if (content != null) {
					mEdtWaterContent.setText(content);
					mEdtWaterContent.setSelection(content.length());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		mRlMetabolism.setOnClickListener(this::focusMetabolism);
		mEdtMetabolism.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Metabolism passes its own larger limits; the rewrite and cursor handling match
				// the other fields.
				String content = mPresenter.handleEditContent(charSequence.toString(), 10000f, 10000f, 5, 2);
				if (content != null) {
					mEdtMetabolism.setText(content);
					mEdtMetabolism.setSelection(content.length());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		mBtnConfirm.setOnClickListener(this::submit);
	}

	private void focusBodyFat(View view) {
		mEdtBodyFat.requestFocus();
		KeyboardUtils.showSoftInput(mEdtBodyFat);
	}

	private void onSexClick(View view) {
		showSexPicker();
	}

	private void showSexPicker() {
		OptionsPickerView sexPicker = new OptionsPickerBuilder(this, this::onSexSelected)
				.setOutSideCancelable(true)
				.isDialog(false)
				.build();
		sexPicker.setPicker(sexOptions, null, null);
		// Preselects the second option only when the label already equals it; an empty label or
		// any other text opens on the first.
		int position = mTvSex.getText().toString().equals(sexOptions.get(1)) ? 1 : 0;
		sexPicker.setSelectOptions(position);
		sexPicker.show();
	}

	private void onSexSelected(int option1, int option2, int option3, View v) {
		// The picker was given a single column, so option1 is the index into sexOptions and the
		// other two are ignored.
		mTvSex.setText(sexOptions.get(option1));
	}

	private void onTimeClick(View view) {
		showTimePicker();
	}

	private void showTimePicker() {
		// Closes the soft keyboard so it does not sit over the picker.
		KeyboardUtils.hideSoftInput(mEdtBodyFat);
		// The allowed range runs from one year before now up to now, both taken when the picker
		// opens, so a pick must lie within the past twelve months and cannot be in the future.
		Calendar calendar = Calendar.getInstance();
		Date endDate = calendar.getTime();
		calendar.add(Calendar.YEAR, -1);
		Date startDate = calendar.getTime();

		Calendar startTime = Calendar.getInstance();
		startTime.setTime(startDate);
		Calendar endTime = Calendar.getInstance();
		endTime.setTime(endDate);

		Calendar selectedDate = Calendar.getInstance();
		selectedDate.setTime(defaultDate);

		// Shows year through minute and hides seconds; the picker opens on defaultDate, the last
		// accepted pick.
		new TimePickerBuilder(this, this::onTimeSelected)
				.setType(new boolean[]{true, true, true, true, true, false})
				.setLabel("年", "月", "日", "时", "分", null)
				.setRangDate(startTime, endTime)
				.setDate(selectedDate)
				.setOutSideCancelable(true)
				.isDialog(false)
				.build()
				.show();
	}

	private void onTimeSelected(Date date, View view) {
		defaultDate = date;
		// Only selectedTime reaches the upload; defaultDate just reopens the picker on this pick.
		selectedTime = date.getTime();
		String selectedTimeStr = DateUtils.dateToString(date, "yyyy-MM-dd HH:mm");
		mTvTime.setText(selectedTimeStr);
	}

	private void focusMuscleContent(View view) {
		mEdtMuscleContent.requestFocus();
		KeyboardUtils.showSoftInput(mEdtMuscleContent);
	}

	private void focusBoneContent(View view) {
		mEdtBoneContent.requestFocus();
		KeyboardUtils.showSoftInput(mEdtBoneContent);
	}

	private void focusWaterContent(View view) {
		mEdtWaterContent.requestFocus();
		KeyboardUtils.showSoftInput(mEdtWaterContent);
	}

	private void focusMetabolism(View view) {
		mEdtMetabolism.requestFocus();
		KeyboardUtils.showSoftInput(mEdtMetabolism);
	}

	private void submit(View view) {
		String bodyFatStr = mEdtBodyFat.getText().toString();
		String muscleContentStr = mEdtMuscleContent.getText().toString();
		String boneContentStr = mEdtBoneContent.getText().toString();
		String waterContentStr = mEdtWaterContent.getText().toString();
		String metabolismStr = mEdtMetabolism.getText().toString();
		String sexStr = mTvSex.getText().toString();
		// Sex code is 0 only when the label equals the first option; any other text, including an
		// empty label before the profile has loaded, gives 1.
		int sex = 0;
		if (!sexStr.equals("男")) {
			sex = 1;
		}

		// The preference write and the ProfileExtras event happen before the upload call, so
		// neither depends on its result.
		PreferenceUtils.getInstance().putInt("user_sex", sex);
		EventBus.getDefault().post(new ProfileExtras());
		// Field strings go out as typed, empty ones included, with the picked time in epoch
		// milliseconds.
		mPresenter.uploadBodyFat(bodyFatStr, sex, muscleContentStr, boneContentStr,
				waterContentStr, metabolismStr, selectedTime);
	}

	@Override
	public void setUserSex(String sexStr) {
		// Fills the sex label that both showSexPicker and submit read back.
		mTvSex.setText(sexStr);
	}
}
