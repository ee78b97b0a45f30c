/*
 * Shows a health archive page with status labels for the history, lifestyle and report sections,
 * the newest vital-sign readings, and tiles that open detail screens. Setup registers with
 * EventBus, asks the presenter for profile and health-status data, and starts a sync; a successful
 * sync then asks the presenter for the newest vital signs. The view methods setHealthStatus,
 * setVitalSignNewInfo and showBasicInfoDialog fill the page, and an ArchivePlaceholder event asks
 * for the health status again. When height, weight or sex is empty, a dialog that cannot be
 * cancelled collects them and sends them through the presenter. The dialog and the EventBus
 * registration are released in onDestroy.
 */
package com.seltavik.jkehrvip.modules.me.archives;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.health.manager.model.VitalSignInfo;
import com.seltavik.jkehrvip.modules.me.archives.view.ArchivesCategoryView;
import com.seltavik.jkehrvip.modules.me.archives.model.HealthItem;
import com.seltavik.jkehrvip.modules.me.archives.presenter.ArchivesCategoryPresenter;
import com.seltavik.jkehrvip.modules.me.archives.state.ArchivePlaceholder;
import com.seltavik.jkehrvip.modules.me.profile.extras.ProfileExtras;
import com.seltavik.jkehrvip.sync.HealthDataSync;
import com.seltavik.jkehrvip.sync.callback.FetchCallback;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.PreferenceUtils;
import com.seltavik.jkehrvip.utils.ScreenUtils;
import com.seltavik.jkehrvip.widget.FlatButton;
import com.seltavik.jkehrvip.widget.WJRadioButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ArchivesCategoryActivity extends BaseActivity<ArchivesCategoryView, ArchivesCategoryPresenter>
        implements ArchivesCategoryView {

    /**
     * Bundle key for the history or lifestyle type passed to the next screen. Values 1 to 3 go to
     * HealthHistoryActivity and 4 to 5 go to LifeStyleActivity.
     */
    public static final String HISTORY_TYPE_KEY = "TYPE_HISTORY";

    public static final int TYPE_DISEASE_HISTORY = 1;

    public static final int TYPE_FAMILY_HISTORY = 2;

    public static final int TYPE_ALLERGY_HISTORY = 3;

    public static final int TYPE_SMOKE_HISTORY = 4;

    public static final int TYPE_DRINK_HISTORY = 5;

    /**
     * Each status TextView shows one of two fixed labels, chosen in setHealthStatus by whether the
     * matching HealthItem has data.
     */
    @BindView(R.id.tv_diseases_history)
    TextView mTvDiseasesHistory;

    @BindView(R.id.tv_family_history)
    TextView mTvFamilyHistory;

    @BindView(R.id.tv_allergy_history)
    TextView mTvAllergyHistory;

    @BindView(R.id.tv_smoke_history)
    TextView mTvSmokeHistory;

    @BindView(R.id.tv_drink_history)
    TextView mTvDrinkHistory;

    @BindView(R.id.tv_case_report)
    TextView mTvCaseReport;

    @BindView(R.id.tv_examination_report)
    TextView mTvExaminationReport;

    @BindView(R.id.ll_diseases_history)
    LinearLayout mLlDiseasesHistory;

    @BindView(R.id.ll_family_history)
    LinearLayout mLlFamilyHistory;

    @BindView(R.id.ll_allergy_history)
    LinearLayout mLlAllergyHistory;

    @BindView(R.id.ll_smoke_history)
    LinearLayout mLlSmokeHistory;

    @BindView(R.id.ll_drink_history)
    LinearLayout mLlDrinkHistory;

    @BindView(R.id.ll_case_report)
    LinearLayout mLlCaseReport;

    @BindView(R.id.ll_examination_report)
    LinearLayout mLlExaminationReport;

    /**
     * Each info row is shown or hidden in setVitalSignNewInfo depending on whether its reading
     * exists. The value and date TextViews below are filled only while their row is visible.
     */
    @BindView(R.id.ll_press_info)
    LinearLayout mLlPressInfo;

    @BindView(R.id.ll_sugar_info)
    LinearLayout mLlSugarInfo;

    @BindView(R.id.ll_body_fat_info)
    LinearLayout mLlBodyFatInfo;

    @BindView(R.id.ll_sport_info)
    LinearLayout mLlSportInfo;

    @BindView(R.id.ll_heart_rate_info)
    LinearLayout mLlHeartRateInfo;

    @BindView(R.id.ll_sleep_info)
    LinearLayout mLlSleepInfo;

    @BindView(R.id.ll_weight_info)
    LinearLayout mLlWeightInfo;

    @BindView(R.id.tv_press_value)
    TextView mTvPressValue;

    @BindView(R.id.tv_press_date)
    TextView mTvPressDate;

    @BindView(R.id.tv_sugar_value)
    TextView mTvSugarValue;

    @BindView(R.id.tv_sugar_date)
    TextView mTvSugarDate;

    @BindView(R.id.tv_body_fat_value)
    TextView mTvBodyFatValue;

    @BindView(R.id.tv_body_fat_date)
    TextView mTvBodyFatDate;

    @BindView(R.id.tv_sport_kcal)
    TextView mTvSportKcal;

    @BindView(R.id.tv_sport_date)
    TextView mTvSportDate;

    @BindView(R.id.tv_rate_value)
    TextView mTvRateValue;

    @BindView(R.id.tv_rate_date)
    TextView mTvRateDate;

    @BindView(R.id.tv_sleep_time)
    TextView mTvSleepTime;

    @BindView(R.id.tv_sleep_date)
    TextView mTvSleepDate;

    @BindView(R.id.tv_weight_value)
    TextView mTvWeightValue;

    @BindView(R.id.tv_weight_date)
    TextView mTvWeightDate;

    private AlertDialog alertDialog;

    /**
     * Built the first time showBasicInfoDialog needs it and reused after that. Later calls only
     * show it again, so its fields keep whatever they held before.
     */
    private Dialog infoDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_archives_category;
    }

    @Override
    protected void initToolbar() {
        setTitleBar(null, "健康档案", null);
    }

    @Override
    protected void initData() {
        // Registering comes before any request, so an ArchivePlaceholder event posted while the
        // data loads still reaches onEventMainThread.
        EventBus.getDefault().register(this);
        mPresenter.getProfileInfoData();
        mPresenter.getHealthStatus();
        // Starts the sync. The vital-sign request waits for that sync to succeed, while the two
        // presenter requests above run straight away.
        loadAllNewData();
    }

    /**
     * Only the three bound ids reach this method, so the switch always picks one type. Each type
     * is passed to the same HealthHistoryActivity under HISTORY_TYPE_KEY.
     */
    @OnClick({R.id.ll_diseases_history, R.id.ll_family_history, R.id.ll_allergy_history})
    public void healthHistoryClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ll_diseases_history:
                bundle.putInt(HISTORY_TYPE_KEY, TYPE_DISEASE_HISTORY);
                break;
            case R.id.ll_family_history:
                bundle.putInt(HISTORY_TYPE_KEY, TYPE_FAMILY_HISTORY);
                break;
            case R.id.ll_allergy_history:
                bundle.putInt(HISTORY_TYPE_KEY, TYPE_ALLERGY_HISTORY);
                break;
        }
        ActivityUtils.startActivity(ArchivesCategoryActivity.this, HealthHistoryActivity.class, bundle, true);

    }

    /**
     * The same pattern as healthHistoryClick for the two lifestyle tiles. Both tiles open
     * LifeStyleActivity, and the bundle tells them apart.
     */
    @OnClick({R.id.ll_smoke_history, R.id.ll_drink_history})
    public void lifeStyleClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ll_smoke_history:
                bundle.putInt(HISTORY_TYPE_KEY, TYPE_SMOKE_HISTORY);
                break;
            case R.id.ll_drink_history:
                bundle.putInt(HISTORY_TYPE_KEY, TYPE_DRINK_HISTORY);
                break;
        }
        ActivityUtils.startActivity(ArchivesCategoryActivity.this, LifeStyleActivity.class, bundle, true);

    }

    /**
     * No bundle is sent. The default branch returns so that a null class is never passed on.
     */
    @OnClick({R.id.ll_case_report, R.id.ll_examination_report})
    public void caseReportClick(View v) {
        Class<?> clazz = null;
        switch (v.getId()) {
            case R.id.ll_case_report:
                clazz = CaseReportActivity.class;
                break;
            case R.id.ll_examination_report:
                clazz = ExaminationReportActivity.class;
                break;
            default:
                return;
        }
        ActivityUtils.startActivity(ArchivesCategoryActivity.this, clazz, null, true);

    }

    /**
     * Every vital-sign tile opens VitalSignDetailActivity with its own "physical_signs_type" and
     * "type" pair plus a title. The 3D report tile opens FitTest3DReportActivity with an empty
     * bundle. An unknown id returns before anything is launched.
     */
    @OnClick({
            R.id.ll_blood_press, R.id.ll_blood_sugar, R.id.ll_body_fat, R.id.ll_sport,
            R.id.ll_heart_rate, R.id.ll_sleep, R.id.ll_weight, R.id.ll_3D_report
    })
    public void vitalSignClick(View v) {
        Bundle bundle = new Bundle();
        Class<?> clazz = null;
        String title = "";
        switch (v.getId()) {
            case R.id.ll_blood_press:
                title = "血压";
                bundle.putInt("physical_signs_type", 1);
                bundle.putInt("type", 1);
                bundle.putString("title", title);
                clazz = VitalSignDetailActivity.class;
                break;
            case R.id.ll_blood_sugar:
                title = "血糖";
                bundle.putInt("physical_signs_type", 5);
                bundle.putInt("type", 4);
                bundle.putString("title", title);
                clazz = VitalSignDetailActivity.class;
                break;
            case R.id.ll_body_fat:
                title = "体脂";
                bundle.putInt("physical_signs_type", 7);
                bundle.putInt("type", 2);
                bundle.putString("title", title);
                clazz = VitalSignDetailActivity.class;
                break;
            case R.id.ll_heart_rate:
                title = "心率";
                bundle.putInt("physical_signs_type", 4);
                bundle.putInt("type", 3);
                bundle.putString("title", title);
                clazz = VitalSignDetailActivity.class;
                break;
            case R.id.ll_sleep:
                title = "睡眠";
                bundle.putInt("physical_signs_type", 2);
                bundle.putInt("type", 7);
                bundle.putString("title", title);
                clazz = VitalSignDetailActivity.class;
                break;
            case R.id.ll_sport:
                title = "运动";
                bundle.putInt("physical_signs_type", 3);
                bundle.putInt("type", 6);
                bundle.putString("title", title);
                clazz = VitalSignDetailActivity.class;
                break;
            case R.id.ll_weight:
                title = "体重";
                bundle.putInt("physical_signs_type", 6);
                bundle.putInt("type", 5);
                bundle.putString("title", title);
                clazz = VitalSignDetailActivity.class;
                break;
            case R.id.ll_3D_report:
                clazz = FitTest3DReportActivity.class;
                break;
            default:
                return;
        }
        ActivityUtils.startActivity(this, clazz, bundle, true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the basic-info dialog if it is showing, so it does not outlive the page. Then the
        // EventBus registration from initData is removed.
        dismissInfoDialog();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getPageName() {
        return "健康档案";
    }

    /**
     * Any ArchivePlaceholder posted while this page is registered makes the presenter fetch the
     * health status again. That refreshes the labels set by setHealthStatus.
     */
    @Subscribe
    public void onEventMainThread(ArchivePlaceholder holder) {
        mPresenter.getHealthStatus();
    }

    @Override
    public void setHealthStatus(List<HealthItem> healthItemList) {
        // Each item is matched by its type string to exactly one label, and unknown types are
        // skipped. If a type appears twice, the later item wins. A label whose type is missing
        // from the list keeps its current text. A null list would throw on size().
        for (int i = 0; i < healthItemList.size(); i++) {
            HealthItem healthItem = healthItemList.get(i);
            // This type string has the same rule as the six below it: when isHasData is true the
            // label is set to the filled text, otherwise to the incomplete text.
            if ("disease".equals(healthItem.getType())) {
                if (healthItem.isHasData()) {
                    mTvDiseasesHistory.setText("已填写");
                } else {
                    mTvDiseasesHistory.setText("未完善");

                }
            }
            if ("family_disease".equals(healthItem.getType())) {
                if (healthItem.isHasData()) {
                    mTvFamilyHistory.setText("已填写");
                } else {
                    mTvFamilyHistory.setText("未完善");

                }
            }
            if ("allergy_disease".equals(healthItem.getType())) {
                if (healthItem.isHasData()) {
                    mTvAllergyHistory.setText("已填写");
                } else {
                    mTvAllergyHistory.setText("未完善");

                }
            }
            if ("smoke_age".equals(healthItem.getType())) {
                if (healthItem.isHasData()) {
                    mTvSmokeHistory.setText("已填写");
                } else {
                    mTvSmokeHistory.setText("未完善");

                }
            }
            if ("drink_wine".equals(healthItem.getType())) {
                if (healthItem.isHasData()) {
                    mTvDrinkHistory.setText("已填写");
                } else {
                    mTvDrinkHistory.setText("未完善");

                }
            }
            if ("disease_report".equals(healthItem.getType())) {
                if (healthItem.isHasData()) {
                    mTvCaseReport.setText("已填写");
                } else {
                    mTvCaseReport.setText("未完善");

                }
            }
            if ("test_report".equals(healthItem.getType())) {
                if (healthItem.isHasData()) {
                    mTvExaminationReport.setText("已填写");
                } else {
                    mTvExaminationReport.setText("未完善");

                }
            }
        }
    }

    @Override
    public void setVitalSignNewInfo(VitalSignInfo vitalSignInfo) {
        // A null argument leaves every row as it was. A non-null one decides each row's visibility
        // separately, so a missing sub-record hides only its own row.
        if (vitalSignInfo != null) {

            // The blood pressure row shows getPressure. The other rows use the getter that fits
            // their kind: range for sugar, rate for body fat, calories for exercise, times for
            // heart rate and weight for weight.
            VitalSignInfo bloodPressure = vitalSignInfo.getBloodPressure();
            if (bloodPressure != null) {
                mLlPressInfo.setVisibility(View.VISIBLE);
                mTvPressValue.setText(bloodPressure.getPressure());
                mTvPressDate.setText(bloodPressure.getSurveyDate());
            } else {
                mLlPressInfo.setVisibility(View.GONE);
            }
            VitalSignInfo bloodSugar = vitalSignInfo.getBloodSugar();
            if (bloodSugar != null) {
                mLlSugarInfo.setVisibility(View.VISIBLE);
                mTvSugarValue.setText(bloodSugar.getRange());
                mTvSugarDate.setText(bloodSugar.getSurveyDate());
            } else {
                mLlSugarInfo.setVisibility(View.GONE);
            }
            VitalSignInfo bodyFat = vitalSignInfo.getBodyFat();
            if (bodyFat != null) {
                mLlBodyFatInfo.setVisibility(View.VISIBLE);
                mTvBodyFatValue.setText(bodyFat.getRate());
                mTvBodyFatDate.setText(bodyFat.getSurveyDate());
            } else {
                mLlBodyFatInfo.setVisibility(View.GONE);
            }
            VitalSignInfo sport = vitalSignInfo.getExercise();
            if (sport != null) {

                mLlSportInfo.setVisibility(View.VISIBLE);
                mTvSportKcal.setText(sport.getCalories());
                mTvSportDate.setText(sport.getSurveyDate());
            } else {
                mLlSportInfo.setVisibility(View.GONE);
            }
            VitalSignInfo heartRateInfo = vitalSignInfo.getHeartRate();
            if (heartRateInfo != null) {
                mLlHeartRateInfo.setVisibility(View.VISIBLE);
                mTvRateValue.setText(heartRateInfo.getTimes());
                mTvRateDate.setText(heartRateInfo.getSurveyDate());
            } else {
                mLlHeartRateInfo.setVisibility(View.GONE);
            }
            VitalSignInfo sleepInfo = vitalSignInfo.getSleep();
            if (sleepInfo != null) {

                mLlSleepInfo.setVisibility(View.VISIBLE);
                // The sleep duration arrives as a text count of seconds and is formatted by
                // formatDuration. When it is empty, mTvSleepTime keeps its earlier text, but the
                // date is still updated. Long.parseLong throws NumberFormatException on text that
                // is not a plain integer.
                if (!TextUtils.isEmpty(sleepInfo.getDuration())) {
                    long sec = Long.parseLong(sleepInfo.getDuration());
                    String dur = formatDuration(sec);
                    mTvSleepTime.setText(dur);
                }
                mTvSleepDate.setText(sleepInfo.getSurveyDate());
            } else {
                mLlSleepInfo.setVisibility(View.GONE);
            }
            VitalSignInfo weight = vitalSignInfo.getWeightObj();
            if (weight != null) {

                mLlWeightInfo.setVisibility(View.VISIBLE);
                mTvWeightValue.setText(weight.getWeight());
                mTvWeightDate.setText(weight.getSurveyDate());
            } else {
                mLlWeightInfo.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void showBasicInfoDialog(String weight, String sex, String height) {
        // Returns without any dialog only when weight, sex and height are all non-empty. If any
        // one is empty, the dialog is built if needed and shown.
        if (!TextUtils.isEmpty(weight)) {
            if (!TextUtils.isEmpty(sex)) {
                if (!TextUtils.isEmpty(height)) {
                    return;
                }
            }
        }
        if (infoDialog == null) {
            // The dialog cannot be cancelled by touching outside it. The key listener handles the
            // back key by finishing the whole activity, so the user can only submit or leave the
            // page.
            infoDialog = new Dialog(this, R.style.AlertView);
            infoDialog.setContentView(R.layout.dialog_basic_info);
            infoDialog.setCancelable(false);
            infoDialog.setCanceledOnTouchOutside(false);
            infoDialog.setOnKeyListener((dialog, keyCode, event) -> onBasicInfoKey(dialog, keyCode, event));
            Window dialogWindow = infoDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.SlideAnim);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Makes the dialog the screen width minus 32dp, converted to pixels by
                // ScreenUtils.
                lp.width = ScreenUtils.getScreenWidth(this) - ScreenUtils.dptoPx(32, this);
            }

            RadioGroup rgSex = infoDialog.findViewById(R.id.rg_sex);
            WJRadioButton rbMan = infoDialog.findViewById(R.id.rb_man);
            WJRadioButton rbWoman = infoDialog.findViewById(R.id.rb_woman);
            // Only a sex value equal to the label tied to rb_woman checks that button. Any other
            // value, including empty, checks rb_man.
            if ("女".equals(sex)) {
                rbWoman.setChecked(true);
            } else {
                rbMan.setChecked(true);
            }

            EditText edtHeight = infoDialog.findViewById(R.id.edt_height);
            edtHeight.setText(height);
            edtHeight.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The presenter returns replacement text or null. Only a non-null result
                    // replaces the input, with the cursor moved to the end. Null leaves the typed
                    // text as it is. The arguments are passed through unchanged.
                    String result = mPresenter.handleEditContent(s.toString(), 230.0F, 230.0F, 3, 0);
                    if (result != null) {
                        edtHeight.setText(result);
                        edtHeight.setSelection(result.length());

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            EditText edtWeight = infoDialog.findViewById(R.id.edt_weight);
            edtWeight.setText(weight);
            edtWeight.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The same handling as the height field, with the arguments used for weight.
                    String result = mPresenter.handleEditContent(s.toString(), 120.0F, 120.0F, 3, 0);
                    if (result != null) {
                        edtWeight.setText(result);
                        edtWeight.setSelection(result.length());

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            FlatButton btnSubmit = infoDialog.findViewById(R.id.btn_save);
            btnSubmit.setOnClickListener(v -> {
                String strHeight = edtHeight.getText().toString();
                String strWeight = edtWeight.getText().toString();
                // If either field is empty, the click does nothing and no message is shown.
                if (TextUtils.isEmpty(strHeight) || TextUtils.isEmpty(strWeight)) {
                    return;
                }

                // The two minimum checks only show messages and do not stop the handler. For
                // example, height "95" and weight "60" show the height message, then the check at
                // the upload step skips the upload. Both messages can appear together.
                if (Integer.parseInt(strHeight) < 100) {
                    showMessage("身高最低数值100cm");
                }
                if (Integer.parseInt(strWeight) < 30) {
                    showMessage("体重最低数值30kg");
                }
                // The stored and uploaded sex code is 0 when rb_man is checked and 1 for anything
                // else.
                int sexType = 0;
                int checkId = rgSex.getCheckedRadioButtonId();
                if (R.id.rb_man == checkId) {
                    sexType = 0;
                } else {
                    sexType = 1;
                }
                // The upload happens only when height is at least 100 and weight is at least 30.
                // In that case the sex and height are saved to preferences first and a
                // ProfileExtras event is posted. Weight is not saved locally and goes only to
                // uploadBasicInfo.
                if (Integer.parseInt(strHeight) >= 100) {
                    if (Integer.parseInt(strWeight) >= 30) {
                        PreferenceUtils.getInstance().putInt("user_sex", sexType);
                        ProfileExtras extras = new ProfileExtras();
                        EventBus.getDefault().post(extras);
                        PreferenceUtils.getInstance().putString("user_height", strHeight);
                        mPresenter.uploadBasicInfo(sexType, strHeight, strWeight);
                    }
                }

            });

        }
        // Shows the dialog on every call, whether it was just built or reused.
        infoDialog.show();

    }

    // Back key closes the whole page while the basic info dialog is shown
    private boolean onBasicInfoKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only a back-key event with a repeat count of zero finishes the page and consumes the
        // event. Repeats and all other keys return false and go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                finish();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void dismissInfoDialog() {
        // Safe to call at any time: does nothing when the dialog was never built or is already
        // hidden.
        if (infoDialog != null) {
            if (infoDialog.isShowing()) {
                infoDialog.dismiss();
            }
        }

    }

    // Formats seconds as "hours + minutes", "minutes" or "seconds"
    private String formatDuration(long sec) {
        StringBuilder format = new StringBuilder();
        // Despite the variable names, days holds whole hours within a day, hours holds whole
        // minutes within an hour, and seconds holds the remaining seconds. For 5400 s: 5400/3600
        // gives 1, 1800/60 gives 30, so the result is 1 followed by the hour label and 30 followed
        // by the minute label.
        long days = sec % (24 * 3600) / 3600;
        long hours = sec % 3600 / 60;
        long seconds = sec % 60;
        if (days > 0) {
            format.append(days).append("小时");
            format.append(hours).append("分钟");
        } else if (hours > 0) {
            format.append(hours).append("分钟");

        } else {
            format.append(seconds).append("秒");
        }

        return format.toString();
    }

    private void loadAllNewData() {
        // A new HealthDataSync is made on each call. Its callback shows the loading indicator on
        // start and hides it on success or failure.
        HealthDataSync dataSync = new HealthDataSync();
        dataSync.fetchAllNewData(new FetchCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(String result) {
                hideLoading();
                // Only after a successful sync does the presenter ask for the newest vital signs.
                // After a failure the rows keep whatever they showed before.
                mPresenter.getVitalSignNewInfo();
            }

            @Override
            public void onFailure(String result) {
                hideLoading();
            }
        });

    }

}
