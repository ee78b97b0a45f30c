/*
 * Shows the newest vital-sign readings on a health-management page and sends taps on its tiles to
 * detail screens. initData registers with EventBus, asks the presenter for profile data and starts
 * a sync whose callbacks ask the presenter for the newest readings. setVitalSignNewInfo, a
 * HealthManagerView callback, shows or hides one row per reading, and a HomeRefreshEvent repeats
 * the request. When showBasicInfoDialog receives a missing sex, height or weight, a non-cancelable
 * dialog collects them and saveBasicInfo checks, stores and uploads them. onDestroy closes that
 * dialog and unregisters, undoing initData.
 */
package com.seltavik.jkehrvip.modules.health.manager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.health.manager.model.VitalSignInfo;
import com.seltavik.jkehrvip.modules.health.manager.view.HealthManagerView;
import com.seltavik.jkehrvip.modules.health.manager.presenter.HealthManagerPresenter;
import com.seltavik.jkehrvip.modules.home.event.HomeRefreshEvent;
import com.seltavik.jkehrvip.modules.im.utils.StringUtils;
import com.seltavik.jkehrvip.modules.me.archives.FitTest3DReportActivity;
import com.seltavik.jkehrvip.modules.me.archives.VitalSignDetailActivity;
import com.seltavik.jkehrvip.modules.me.profile.ProfileActivity;
import com.seltavik.jkehrvip.modules.me.profile.extras.ProfileExtras;
import com.seltavik.jkehrvip.sync.HealthDataSync;
import com.seltavik.jkehrvip.sync.callback.FetchCallback;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.PreferenceUtils;
import com.seltavik.jkehrvip.utils.ScreenUtils;
import com.seltavik.jkehrvip.widget.FlatButton;
import com.seltavik.jkehrvip.widget.WJRadioButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//健康档案管理
public class HealthManagerActivity extends BaseActivity<HealthManagerView, HealthManagerPresenter> implements HealthManagerView {

    /**
     * Also a click target routed to onClick, as is mTvHealthHistory below.
     */
    @BindView(R.id.tv_user_profile)
    TextView mTvProfile;
    @BindView(R.id.tv_health_history)
    TextView mTvHealthHistory;

    /**
     * Rows come in triples: setVitalSignNewInfo toggles the LinearLayout and writes the value and
     * survey date into the two TextViews.
     */
    @BindView(R.id.ll_press_info)
    LinearLayout mLlPressInfo;
    @BindView(R.id.tv_press_value)
    TextView mTvPressValue;
    @BindView(R.id.tv_press_date)
    TextView mTvPressDate;

    @BindView(R.id.ll_sleep_info)
    LinearLayout mLlSleepInfo;
    @BindView(R.id.tv_sleep_time)
    TextView mTvSleepTime;
    @BindView(R.id.tv_sleep_date)
    TextView mTvSleepDate;

    @BindView(R.id.ll_sport_info)
    LinearLayout mLlSportInfo;
    @BindView(R.id.tv_sport_kcal)
    TextView mTvSportKcal;
    @BindView(R.id.tv_sport_date)
    TextView mTvSportDate;

    @BindView(R.id.ll_heart_rate_info)
    LinearLayout mLlHeartRateInfo;
    @BindView(R.id.tv_rate_value)
    TextView mTvRateValue;
    @BindView(R.id.tv_rate_date)
    TextView mTvRateDate;

    @BindView(R.id.ll_sugar_info)
    LinearLayout mLlSugarInfo;
    @BindView(R.id.tv_sugar_value)
    TextView mTvSugarValue;
    @BindView(R.id.tv_sugar_date)
    TextView mTvSugarDate;

    @BindView(R.id.ll_weight_info)
    LinearLayout mLlWeightInfo;
    @BindView(R.id.tv_weight_value)
    TextView mTvWeightValue;
    @BindView(R.id.tv_weight_date)
    TextView mTvWeightDate;

    @BindView(R.id.ll_body_fat_info)
    LinearLayout mLlBodyFatInfo;
    @BindView(R.id.tv_body_fat_value)
    TextView mTvBodyFatValue;
    @BindView(R.id.tv_body_fat_date)
    TextView mTvBodyFatDate;

    /**
     * Built on the first showBasicInfoDialog call that gets past its completeness check, then
     * reused; dismissInfoDialog closes it only while it is showing.
     */
    private Dialog infoDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_manager;
    }

    @Override
    protected void initToolbar() {
        setTitleBar(null, "健康管理", null);
    }

    @Override
    protected void initData() {
        // Paired with unregister in onDestroy; between the two, posted HomeRefreshEvents reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        presenter.getProfileInfoData();
        // The sync asks the presenter for readings twice, once as it starts and again after it
        // succeeds.
        refreshData();
    }


    @Override
    public void dismissInfoDialog() {
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
    }

    @Override
    public String getPageName() {
        return "健康档案";
    }

    @OnClick({R.id.ll_3D_report, R.id.tv_user_profile, R.id.ll_blood_press, R.id.ll_sleep, R.id.ll_blood_sugar, R.id.ll_sport, R.id.ll_weight, R.id.ll_body_fat, R.id.tv_health_history, R.id.ll_heart_rate})
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        Class clazz;
        switch (view.getId()) {
            case R.id.ll_3D_report:
                clazz = FitTest3DReportActivity.class;
                break;
            case R.id.tv_user_profile:
                clazz = ProfileActivity.class;
                bundle = null;
                break;
            case R.id.ll_blood_press:
                bundle.putInt("physical_signs_type", 1);
                bundle.putInt("type", 1);
                bundle.putString("title", "血压");
                clazz = VitalSignDetailActivity.class;
                break;
            case R.id.ll_sleep:
                bundle.putInt("physical_signs_type", 2);
                bundle.putInt("type", 7);
                bundle.putString("title", "睡眠");
                clazz = VitalSignDetailActivity.class;
                break;
            case R.id.ll_blood_sugar:
                bundle.putInt("physical_signs_type", 5);
                bundle.putInt("type", 4);
                bundle.putString("title", "血糖");
                clazz = VitalSignDetailActivity.class;
                break;
            case R.id.ll_sport:
                bundle.putInt("physical_signs_type", 3);
                bundle.putInt("type", 6);
                bundle.putString("title", "运动");
                clazz = VitalSignDetailActivity.class;
                break;
            case R.id.ll_weight:
                bundle.putInt("physical_signs_type", 6);
                bundle.putInt("type", 5);
                bundle.putString("title", "体重");
                clazz = VitalSignDetailActivity.class;
                break;
            case R.id.ll_body_fat:
                bundle.putInt("physical_signs_type", 7);
                bundle.putInt("type", 2);
                bundle.putString("title", "体脂");
                clazz = VitalSignDetailActivity.class;
                break;
            case R.id.ll_heart_rate:
                bundle.putInt("physical_signs_type", 4);
                bundle.putInt("type", 3);
                bundle.putString("title", "心率");
                clazz = VitalSignDetailActivity.class;
                break;
            case R.id.tv_health_history:
                clazz = HealthHistoriesActivity.class;
                break;
            default:
                return;
        }

        ActivityUtils.startActivity(this, clazz, bundle, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissInfoDialog();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(HomeRefreshEvent homeRefreshEvent) {
        presenter.getVitalSignNewInfo();
    }

    @Override
    public void setVitalSignNewInfo(VitalSignInfo vitalSignInfo) {
        if (vitalSignInfo != null) {

            VitalSignInfo bloodPressureInfo = vitalSignInfo.getBloodPressure();
            if (bloodPressureInfo != null) {
                mLlPressInfo.setVisibility(View.VISIBLE);
                mTvPressValue.setText(bloodPressureInfo.getPressure());
                mTvPressDate.setText(bloodPressureInfo.getSurveyDate());
            } else {
                mLlPressInfo.setVisibility(View.GONE);
            }

            VitalSignInfo bloodSugarInfo = vitalSignInfo.getBloodSugar();
            if (bloodSugarInfo != null) {
                mLlSugarInfo.setVisibility(View.VISIBLE);
                mTvSugarValue.setText(bloodSugarInfo.getRange());
                mTvSugarDate.setText(bloodSugarInfo.getSurveyDate());
            } else {
                mLlSugarInfo.setVisibility(View.GONE);
            }

            VitalSignInfo bodyFatInfo = vitalSignInfo.getBodyFat();
            if (bodyFatInfo != null) {
                mLlBodyFatInfo.setVisibility(View.VISIBLE);
                mTvBodyFatValue.setText(bodyFatInfo.getRate());
                mTvBodyFatDate.setText(bodyFatInfo.getSurveyDate());
            } else {
                mLlBodyFatInfo.setVisibility(View.GONE);
            }

            VitalSignInfo exerciseInfo = vitalSignInfo.getExercise();
            if (exerciseInfo != null) {
                mLlSportInfo.setVisibility(View.VISIBLE);
                mTvSportKcal.setText(exerciseInfo.getCalories());
                mTvSportDate.setText(exerciseInfo.getSurveyDate());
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
                // The duration is parsed as a whole number of seconds. An empty duration keeps
                // whatever the sleep time view showed before, but the date is still updated.
                if (!TextUtils.isEmpty(sleepInfo.getDuration())) {
                    String duration = formatDuration(Long.parseLong(sleepInfo.getDuration()));
                    mTvSleepTime.setText(duration);
                }

                mTvSleepDate.setText(sleepInfo.getSurveyDate());
            } else {
                mLlSleepInfo.setVisibility(View.GONE);
            }

            VitalSignInfo weightObjInfo = vitalSignInfo.getWeightObj();
            if (weightObjInfo != null) {
                mLlWeightInfo.setVisibility(View.VISIBLE);
                mTvWeightValue.setText(weightObjInfo.getWeight());
                mTvWeightDate.setText(weightObjInfo.getSurveyDate());
            } else {
                mLlWeightInfo.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Renders a count of seconds in at most two units: hours then minutes, minutes alone, or
     * seconds alone, with hours counted within one day by the first modulo. Examples: 3725 gives
     * hours 1 and minutes 2, so 1小时2分钟, and the 5 seconds are dropped; 3600 gives 1小时; 45 gives
     * 45秒; 0 gives 0秒.
     */
    private String formatDuration(long second) {
        long hours = second % (3600 * 24) / 3600;
        long minutes = second % 3600 / 60;
        long seconds = second % 60;
        String res = "";
        if (hours > 0) {
            res = res + hours + "小时";
            if (minutes > 0) {
                res = res + minutes + "分钟";
            }
        } else if (minutes > 0) {
            res = res + minutes + "分钟";
        } else {
            res = res + seconds + "秒";
        }
        return res;
    }


    @Override
    public void showBasicInfoDialog(String weight, String sex, String height) {
        if (!(TextUtils.isEmpty(weight) || TextUtils.isEmpty(sex) || TextUtils.isEmpty(height))) {
            return;
        }
        if (infoDialog == null) {
            infoDialog = new Dialog(this, R.style.AlertView);
            infoDialog.setContentView(R.layout.dialog_basic_info);
            infoDialog.setCancelable(false);
            infoDialog.setCanceledOnTouchOutside(false);
            // setCancelable(false) stops back from closing the dialog, so back presses are handled
            // in onDialogKey instead.
            infoDialog.setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
            Window window = infoDialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.SlideAnim);
                // The dialog is as wide as the screen minus 32dp.
                window.getAttributes().width = ScreenUtils.getScreenWidth(this) - ScreenUtils.dptoPx(32, this);
            }
            final RadioGroup sexRadioGroup = infoDialog.findViewById(R.id.rg_sex);
            WJRadioButton bm = infoDialog.findViewById(R.id.rb_man);
            WJRadioButton bw = infoDialog.findViewById(R.id.rb_woman);
            // Only exactly 女 checks the woman button; any other value, the empty string included,
            // checks the man button.
            if ("女".equals(sex)) {
                bw.setChecked(true);
            } else {
                bm.setChecked(true);
            }
            final EditText edtHeight = infoDialog.findViewById(R.id.edt_height);
            edtHeight.setText(height);
            edtHeight.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The presenter's handleEditContent decides the correction. A non-null result
                    // replaces the text and moves the cursor to its end, and that setText runs
                    // this watcher again with the new text. A null result keeps the input as
                    // typed.
                    String content = presenter.handleEditContent(s.toString(), 230f, 230f, 3, 0);
                    if (content != null) {
                        edtHeight.setText(content);
                        edtHeight.setSelection(content.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            final EditText edtWeight = infoDialog.findViewById(R.id.edt_weight);
            edtWeight.setText(weight);
            edtWeight.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Handled like height, with 120f in place of 230f.
                    String content = presenter.handleEditContent(s.toString(), 120f, 120f, 3, 0);
                    if (content != null) {
                        edtWeight.setText(content);
                        edtWeight.setSelection(content.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            FlatButton btnSaveInfo = (FlatButton) infoDialog.findViewById(R.id.btn_save);
            // The lambda captures this dialog's own views, so saving reads whatever they hold at
            // the time of the click.
            btnSaveInfo.setOnClickListener(v -> saveBasicInfo(edtHeight, edtWeight, sexRadioGroup, v));
        }
        infoDialog.show();
    }

    /**
     * Both fields must be non-empty, else 请输入内容 is shown. A height below 100 and a weight below 30
     * each show their own message, and the save runs only when both minimums hold, so height 170
     * with weight 25 shows the weight message and stores nothing. A checked rb_man maps to sex 0
     * and anything else to 1. On success the sex and height go to preferences, a ProfileExtras
     * event is posted and the presenter uploads all three values. Weight is not written to
     * preferences here, and the dialog stays open.
     */
    private void saveBasicInfo(EditText edtHeight, EditText edtWeight, RadioGroup sexRadioGroup, View v) {
        String height = edtHeight.getText().toString();
        String weight = edtWeight.getText().toString();
        if (!StringUtils.isEmpty(height) && !StringUtils.isEmpty(weight)) {
            if (Integer.parseInt(height) < 100) {
                showMessage("身高最低数值100cm");
            }
            if (Integer.parseInt(weight) < 30) {
                showMessage("体重最低数值30kg");
            }
            int userSex;
            if (R.id.rb_man == sexRadioGroup.getCheckedRadioButtonId()) {
                userSex = 0;
            } else {
                userSex = 1;
            }
            if (Integer.parseInt(height) >= 100 && Integer.parseInt(weight) >= 30) {
                // 保存性别
                PreferenceUtils.getInstance().putInt("user_sex", userSex);
                EventBus.getDefault().post(new ProfileExtras());
                PreferenceUtils.getInstance().putString("user_height", height);
                presenter.uploadBasicInfo(userSex, height, weight);
            }
        } else {
            showMessage("请输入内容");
        }
    }

    /**
     * The first back press (repeat count 0) finishes the whole activity, not just the dialog, and
     * consumes the event. Repeats from a held key and all other keys return false and go to the
     * dialog's normal handling.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * 拉取最新数据后刷新体征信息
     */
    private void refreshData() {
        // onStart asks for readings before the fetch completes and onSuccess asks again once it
        // has finished. onFailure does nothing, so after a failed sync the page keeps what the
        // onStart request produced.
        new HealthDataSync().fetchAllNewData(new FetchCallback() {
            @Override
            public void onStart() {
                presenter.getVitalSignNewInfo();
            }

            @Override
            public void onSuccess(String s) {
                presenter.getVitalSignNewInfo();
            }

            @Override
            public void onFailure(String error) {
            }

        });
    }
}
