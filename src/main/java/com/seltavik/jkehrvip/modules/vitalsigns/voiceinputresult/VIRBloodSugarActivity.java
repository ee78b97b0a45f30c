/*
 * Shows a blood sugar reading passed in by the launching intent and lets the user edit it. The
 * user also picks before meal or the other meal option and a record time, and all three go to the
 * presenter. initData sets the record time to now, fills the field from the intent and checks the
 * before-meal button. initListeners wires the formatting watcher, the tap targets and confirm.
 * recordDate and recordTimeMillis are shared state: onTimeSelected replaces both, showTimePicker
 * reads the first and confirm uploads the second.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.view.BloodSugarView;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.presenter.VIRBloodSugarPresenter;
import com.seltavik.jkehrvip.utils.DateUtils;
import com.seltavik.jkehrvip.utils.KeyboardUtils;
import com.seltavik.jkehrvip.widget.FlatButton;

import java.util.Calendar;
import java.util.Date;

public class VIRBloodSugarActivity extends BaseActivity<BloodSugarView,VIRBloodSugarPresenter> implements BloodSugarView {


    @BindView(R.id.ll_blood_sugar)
    LinearLayout mLlBloodSugar;
    @BindView(R.id.edt_blood_sugar)
    EditText mEdtBloodSugar;
    @BindView(R.id.rg_meal)
    RadioGroup mRgMeal;
    @BindView(R.id.rl_time)
    RelativeLayout mRlTime;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.btn_confirm)
    FlatButton mBtnConfirm;

    /**
     * initData must set this before showTimePicker runs, because it is passed to Calendar.setTime.
     */
    private Date recordDate;
    /**
     * Mirrors recordDate in epoch milliseconds and is the value that confirm uploads.
     */
    private long recordTimeMillis;

    /**
     * The field text is passed to the presenter as an unchanged string. If rb_before_meal is
     * checked, meal is 0. Any other checked id, or none (-1), gives 1.
     */
    private void onConfirmClick(View view){
        // 0 = before meal, 1 = otherwise
        int meal = (mRgMeal.getCheckedRadioButtonId() ==  R.id.rb_before_meal) ? 0 : 1;
        presenter.uploadBloodSugar(mEdtBloodSugar.getText().toString(),
                meal,recordTimeMillis);
    }

    private void onTimeSelected(Date date, View view){
        recordDate = date;
        // Kept in step with recordDate, because confirm uploads this millisecond value.
        recordTimeMillis = date.getTime();
        String tv = DateUtils.dateToString(date,"yyyy-MM-dd HH:mm");
        mTvTime.setText(tv);
    }

    private void onTimeClick(View view){
        showTimePicker();
    }

    /**
     * Tapping anywhere on the surrounding row focuses the field and raises the soft keyboard.
     */
    private void onBloodSugarClick(View view){
        mEdtBloodSugar.requestFocus();
        KeyboardUtils.showSoftInput(mEdtBloodSugar);
    }

    protected void initListeners() {

        mLlBloodSugar.setOnClickListener(view -> onBloodSugarClick(view));

        mEdtBloodSugar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The presenter returns null to keep the text as typed, or a rewritten string to
                // replace it; its arguments here differ from the blood-pressure fields. setText
                // fires this watcher again with the new text, and the cursor is moved to the end.
                String formateContent = presenter.handleEditContent(s.toString(),
                        100, 99.9f, 3, 2);
                if(formateContent != null){
                    mEdtBloodSugar.setText(formateContent);
                    mEdtBloodSugar.setSelection(formateContent.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mRlTime.setOnClickListener(view -> onTimeClick(view));
        mBtnConfirm.setOnClickListener(view -> onConfirmClick(view));

    }

    private void showTimePicker() {
        // Hides the keyboard so it does not cover the picker.
        KeyboardUtils.hideSoftInput(mEdtBloodSugar);
        // startDate holds now and endDate holds one year earlier. They are assigned crosswise
        // below, so selectable times run from a year ago up to this moment.
        Calendar calendar = Calendar.getInstance();
        Date startDate = calendar.getTime();
        calendar.add(Calendar.YEAR, -1);
        Date endDate = calendar.getTime();

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(endDate);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(startDate);

        Calendar selectedCalendar = Calendar.getInstance();
        // Opens at the current record time, which onTimeSelected keeps up to date.
        selectedCalendar.setTime(recordDate);

        // Shows wheels from year down to minute, with seconds hidden. Tapping outside the picker
        // closes it.
        new TimePickerBuilder(this,
                (date, v) -> onTimeSelected(date,v))
                .setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", null)
                .setRangDate(startCalendar, endCalendar)
                .setDate(selectedCalendar)
                .setOutSideCancelable(true)
                .isDialog(false)
                .build()
                .show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vir_blood_sugar;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void initView() {
        setupTitleBar(null, "血糖数据", null);
    }

    @Override
    protected void initData() {
        recordDate = Calendar.getInstance().getTime();
        recordTimeMillis = recordDate.getTime();
        String bloodSugar = getIntent().getStringExtra("value_blood_sugar");
        if(!TextUtils.isEmpty(bloodSugar)){
            mEdtBloodSugar.setText(bloodSugar);
        }
        // Puts the cursor after any prefilled value.
        mEdtBloodSugar.setSelection(mEdtBloodSugar.getText().length());
        // Starts on before meal, so meal is 0 unless the user changes the choice.
        mRgMeal.check(R.id.rb_before_meal);
        String tv = DateUtils.dateToString(recordDate,"yyyy-MM-dd HH:mm");
        mTvTime.setText(tv);
    }



}
