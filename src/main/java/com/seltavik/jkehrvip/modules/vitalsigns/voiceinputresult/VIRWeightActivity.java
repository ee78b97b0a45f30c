/*
 * Shows an editable weight reading with height and measurement time and hands them to
 * VIRWeightPresenter for upload. initData fills weight from the intent extra, the time from the
 * clock and height from the cached "user_height" preference. The weight and height fields pass
 * typed text through the presenter for rewriting, and their row taps focus the field and open the
 * keyboard. The time picker updates selectedTime, which submit sends with the two strings.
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

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.view.WeightView;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.presenter.VIRWeightPresenter;
import com.seltavik.jkehrvip.utils.DateUtils;
import com.seltavik.jkehrvip.utils.KeyboardUtils;
import com.seltavik.jkehrvip.utils.PreferenceUtils;
import com.seltavik.jkehrvip.widget.FlatButton;

import java.util.Calendar;
import java.util.Date;

public class VIRWeightActivity extends BaseActivity<WeightView, VIRWeightPresenter> implements WeightView {
	@BindView(R.id.ll_weight)
	LinearLayout mLlWeight;
	@BindView(R.id.edt_weight)
	EditText mEdtWeight;
	@BindView(R.id.rl_height)
	RelativeLayout mRlHeight;
	@BindView(R.id.edt_height)
	EditText mEdtHeight;
	@BindView(R.id.rl_time)
	RelativeLayout mRlTime;
	@BindView(R.id.tv_time)
	TextView mTvTime;
	@BindView(R.id.btn_confirm)
	FlatButton mBtnConfirm;

	/**
	 * Set at page open and moved by onTimeSelected. The time picker starts on it, so on the last pick.
	 */
	private Date defaultDate;
	/**
	 * Epoch milliseconds of the chosen measurement time, always set together with defaultDate;
	 * this is what submit uploads.
	 */
	private long selectedTime;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_vir_weight;
	}

	@Override
	protected void initView() {
		initTitleBar(null, "体重数据", null);
		bindListeners();
	}

	@Override
	protected void initData() {
		Calendar calendar = Calendar.getInstance();
		defaultDate = calendar.getTime();
		selectedTime = defaultDate.getTime();

		// The prefilled weight arrives as a string extra; when it is absent or empty the field
		// keeps its layout text.
		String weight = getIntent().getStringExtra("value_weight");
		if (!TextUtils.isEmpty(weight)) {
			mEdtWeight.setText(weight);
		}
		mEdtWeight.setSelection(mEdtWeight.getText().length());

		String time = DateUtils.dateToString(defaultDate, "yyyy-MM-dd HH:mm");
		mTvTime.setText(time);
		//身高数据需要从缓存中加载
		String height = PreferenceUtils.getInstance().getString("user_height", "");
		// With no cached entry the default empty string leaves the field blank.
		mEdtHeight.setText(height);
	}

	@Override
	public String getPageName() {
		return null;
	}

	private void bindListeners() {
		mLlWeight.setOnClickListener(this::focusWeight);
		mEdtWeight.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// A non-null result from the presenter replaces the text, which calls this watcher
				// again, and moves the cursor to the end; null keeps the text as typed.
				String content = mPresenter.handleEditContent(charSequence.toString(), 500, 500f, 3, 2);
				if (content != null) {
					mEdtWeight.setText(content);
					mEdtWeight.setSelection(content.length());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		mRlHeight.setOnClickListener(this::focusHeight);
		mEdtHeight.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Height uses its own limits; the last argument is 0 here, where the weight field
				// passes 2.
				String content = mPresenter.handleEditContent(charSequence.toString(), 300, 300f, 3, 0);
				if (content != null) {
					mEdtHeight.setText(content);
					mEdtHeight.setSelection(content.length());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		mRlTime.setOnClickListener(this::onTimeClick);
		mBtnConfirm.setOnClickListener(this::submit);
	}

	private void focusWeight(View view) {
		mEdtWeight.requestFocus();
		KeyboardUtils.showSoftInput(mEdtWeight);
	}

	private void focusHeight(View view) {
		mEdtHeight.requestFocus();
		KeyboardUtils.showSoftInput(mEdtHeight);
	}

	private void onTimeClick(View view) {
		showTimePicker();
	}

	private void showTimePicker() {
		KeyboardUtils.hideSoftInput(mEdtWeight);
		// The allowed range runs from one year before now up to now, taken when the picker opens,
		// so future times cannot be chosen.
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

		// Shows year through minute without seconds and opens on defaultDate, the last accepted
		// pick.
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
		selectedTime = date.getTime();

		String selectedTimeStr = DateUtils.dateToString(date, "yyyy-MM-dd HH:mm");
		mTvTime.setText(selectedTimeStr);
	}

	private void submit(View view) {
		String weight = mEdtWeight.getText().toString();
		String height = mEdtHeight.getText().toString();
		// Height is sent as the field shows it, whether it came from the cache or was edited,
		// along with the picked time.
		mPresenter.uploadWeight(weight, height, selectedTime);
	}
}
