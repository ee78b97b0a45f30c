/*
 * Shows the low and high blood pressure values passed in by the launching intent, lets the user
 * edit them and pick a record time, then hands them to the presenter for upload. initData sets the
 * record time to now and fills the fields from the intent extras. initListeners wires three
 * things: a watcher on each field that lets the presenter rewrite the typed text, a time picker on
 * the time row, and a confirm check. recordDate and recordTimeMillis are shared state:
 * onTimeSelected replaces both, showTimePicker reads the first and confirm uploads the second.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.presenter.VIRBloodPressPresenter;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.view.BloodPressView;
import com.seltavik.jkehrvip.utils.DateUtils;
import com.seltavik.jkehrvip.utils.KeyboardUtils;
import com.seltavik.jkehrvip.widget.FlatButton;

import java.util.Calendar;
import java.util.Date;

public class VIRBloodPressActivity extends BaseActivity<BloodPressView,VIRBloodPressPresenter> implements BloodPressView{

    @BindView(R.id.rl_time)
    RelativeLayout mRlTime;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.edt_low_press)
    EditText mEdtLowPress;
    @BindView(R.id.edt_high_press)
    EditText mEdtHighPress;

    @BindView(R.id.btn_confirm)
    FlatButton mBtnConfirm;

    /**
     * The chosen record time, which initData sets to the current moment. showTimePicker passes it
     * to Calendar.setTime, so it must be set before the time row is tapped.
     */
    private Date recordDate;
    /**
     * The same moment as recordDate in epoch milliseconds. The confirm handler uploads this value,
     * not recordDate, so both fields must change together.
     */
    private long recordTimeMillis;

    private void onTimeClick(View view){
        showTimePicker();
    }

    private void onTimeSelected(Date date, View view){
        // recordDate follows the pick, so the picker reopens at that time.
        recordDate = date;
        recordTimeMillis = date.getTime();
        // Minutes are the finest unit shown here, which matches the picker, where seconds are
        // hidden.
        String tv = DateUtils.dateToString(date,"yyyy-MM-dd HH:mm");
        mTvTime.setText(tv);
    }

    /**
     * Only the high-pressure field gets this click handler. A tap focuses it and raises the soft
     * keyboard explicitly.
     */
    private void onHighPressClick(View view){
        mEdtHighPress.requestFocus();
        KeyboardUtils.showSoftInput(mEdtHighPress);
    }

    protected void initListeners() {

        mEdtLowPress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The presenter decides whether the typed text needs rewriting: null keeps the
                // text as typed and any other result replaces it. setText fires this watcher again
                // with the replaced text, and the selection is moved to the end so the cursor is
                // not left at the start.
                String formateContent = presenter.handleEditContent(s.toString(),
                        300, 300, 3, 0);
                if(formateContent != null){
                    mEdtLowPress.setText(formateContent);
                    mEdtLowPress.setSelection(formateContent.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEdtHighPress.setOnClickListener(view -> onHighPressClick(view));
        mEdtHighPress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rewrites the text in the same way as the low-pressure field, with the same
                // arguments.
                String formateContent = presenter.handleEditContent(s.toString(),
                        300, 300, 3, 0);
                if(formateContent != null){
                    mEdtHighPress.setText(formateContent);
                    mEdtHighPress.setSelection(formateContent.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mRlTime.setOnClickListener(view -> onTimeClick(view));
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order (low empty, high empty, then ordering), so only the
                // first failure is shown.
                String lowPressStr = mEdtLowPress.getText().toString();
                String highPressStr = mEdtHighPress.getText().toString();
                if(TextUtils.isEmpty(lowPressStr)){
                    showMessage("低压不能为空");
                }else if(TextUtils.isEmpty(highPressStr)){
                    showMessage("高压不能为空");
                }else{
                    int lowPress = Integer.parseInt(lowPressStr);
                    int highPress = Integer.parseInt(highPressStr);
                    // Equal values pass. For example, low 80 with high 120 is uploaded, while low
                    // 130 with high 120 shows an error and uploads nothing.
                    if(lowPress > highPress){
                        showMessage("高压必须大于低压");
                    }else{
                        // The original strings are sent, not the parsed integers, together with
                        // the record time in milliseconds.
                        presenter.uploadBloodPress(lowPressStr,highPressStr,recordTimeMillis);
                    }

                }
            }
        });
    }

    private void showTimePicker() {
        // The keyboard is hidden first so it does not cover the picker.
        KeyboardUtils.hideSoftInput(mEdtLowPress);
        // startDate holds now and endDate holds one year earlier. They are assigned crosswise
        // below, so the selectable range runs from a year ago up to this moment.
        Calendar calendar = Calendar.getInstance();
        Date startDate = calendar.getTime();
        calendar.add(Calendar.YEAR, -1);
        Date endDate = calendar.getTime();

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(endDate);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(startDate);

        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(recordDate);

        // Year, month, day, hour and minute wheels are shown and seconds are hidden; the null
        // label pairs with the hidden seconds wheel. Tapping outside the picker closes it.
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
        return R.layout.activity_vir_blood_press;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void initView() {
        setupTitleBar(null, "血压数据", null);
    }

    @Override
    protected void initData() {
        // The record time defaults to the moment the screen is set up.
        recordDate = Calendar.getInstance().getTime();
        recordTimeMillis = recordDate.getTime();
        Intent intent = getIntent();
        // Either extra may be absent or empty, which leaves that field blank.
        String lowPressStr = intent.getStringExtra("value_low_press");
        if(!TextUtils.isEmpty(lowPressStr)){
            mEdtLowPress.setText(lowPressStr);
        }
        String highPressStr = intent.getStringExtra("value_high_press");
        if(!TextUtils.isEmpty(highPressStr)){
            mEdtHighPress.setText(highPressStr);
        }
        // Puts the cursor after any prefilled low-pressure value; the high field keeps its default
        // cursor position.
        mEdtLowPress.setSelection(mEdtLowPress.getText().length());
        String tv = DateUtils.dateToString(recordDate,"yyyy-MM-dd HH:mm");
        mTvTime.setText(tv);
    }

}
