/*
 * Drives a health home screen that shows the user's health manager, profile completeness, a
 * headline item and the latest blood pressure, exercise and sleep readings, and opens other
 * screens from its cards. initData must run before loadData, because loadData reads the `prefs`
 * field it sets. loadData registers with EventBus and asks the presenter for data, and onResume
 * and the HealthSummary event ask again. The presenter returns results through setHealthData and
 * setVitalSignNewInfo, which fill the bound views and store the headline in `news` for later
 * clicks.
 */
package com.seltavik.jkehrvip.modules.health.main;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.GlideApp;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.sync.ImLoginHelper;
import com.seltavik.jkehrvip.im.callback.ImLoginCallback;
import com.seltavik.jkehrvip.modules.base.BaseFragment;
import com.seltavik.jkehrvip.modules.headlines.details.HeadLineDetailActivity;
import com.seltavik.jkehrvip.modules.headlines.list.HeadLineActivity;
import com.seltavik.jkehrvip.modules.health.main.data.HealthInfo;
import com.seltavik.jkehrvip.modules.health.main.model.HealthSummary;
import com.seltavik.jkehrvip.modules.health.manager.HealthManagerActivity;
import com.seltavik.jkehrvip.modules.health.manager.model.VitalSignInfo;
import com.seltavik.jkehrvip.modules.health.report.ReportAddActivity;
import com.seltavik.jkehrvip.modules.health.report.ReportListActivity;
import com.seltavik.jkehrvip.modules.im.activity.ChatActivity;
import com.seltavik.jkehrvip.modules.me.archives.VitalSignDetailActivity;
import com.seltavik.jkehrvip.modules.me.devices.mydevices.MyDeviceListActivity;
import com.seltavik.jkehrvip.modules.me.profile.ProfileActivity;
import com.seltavik.jkehrvip.modules.me.profile.extras.ProfileExtras;
import com.seltavik.jkehrvip.modules.vitalsigns.heartrate.widget.CircleProgressBar;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.PreferenceUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HealthFragment extends BaseFragment<HealthView, HealthPresenter> implements HealthView {


    @BindView(R.id.cv_health_header)
    CardView mCvManagerHead;
    @BindView(R.id.iv_manager_head)
    CircleImageView mIvManagerHead;
    @BindView(R.id.tv_manager_name)
    TextView mTvManagerName;
    @BindView(R.id.cpb_profile)
    CircleProgressBar mPbProfile;
    @BindView(R.id.tv_user_name)
    TextView mTvUserName;
    @BindView(R.id.tv_perfect_info)
    TextView mTvPerfectInfo;
    @BindView(R.id.ll_headline_more)
    LinearLayout mLlHeadline;
    @BindView(R.id.rl_headline)
    RelativeLayout mRlHeadline;
    @BindView(R.id.tv_headline_desc)
    TextView mTvNewDesc;
    @BindView(R.id.tv_headline_time)
    TextView mTvNewTime;
    @BindView(R.id.iv_headline_icon)
    ImageView mIvNewIcon;

    @BindView(R.id.tv_sport_steps)
    TextView mTvSportSteps;
    @BindView(R.id.tv_sleep_time)
    TextView mTvSleepTime;
    @BindView(R.id.tv_blood_press)
    TextView mTvBloodPress;
    @BindView(R.id.tv_record_press)
    TextView mTvRecordPress;


    /**
     * Set in initData and read by bindManagerInfo, so a call that reaches bindManagerInfo before
     * initData would dereference null.
     */
    private PreferenceUtils prefs;
    /**
     * Null until the first non-null setHealthData call, so a headline tap before data arrives does
     * nothing.
     */
    private HealthInfo news;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health;
    }

    @Override
    protected void initData() {
        prefs = PreferenceUtils.getInstance();
    }

    @Override
    protected void loadData() {
        // Paired with the unregister in onDestroy; both @Subscribe handlers only receive events
        // while registered.
        EventBus.getDefault().register(this);

        // Both presenter calls answer asynchronously through setHealthData and
        // setVitalSignNewInfo, so the cached manager and user info below is shown first.
        mPresenter.pullHealthData();
        bindManagerInfo();

        mPresenter.getVitalSignNewInfo();
    }

    /**
     * 设置健康管家与用户信息
     */
    private void bindManagerInfo() {
        // A missing avatar yields a null URL passed straight to Glide.
        String headUrl = prefs.getString("managerAvatar", null);
        GlideApp.with(getActivity())
                .load(headUrl)
                .into(mIvManagerHead);
        // With no stored name the label is just the fixed prefix followed by an empty string.
        String managerName = "健康管家—" + prefs.getString("managerName", "");
        mTvManagerName.setText(managerName);
        String userName = prefs.getString("user_name", "");
        mTvUserName.setText(userName);
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * The same method handles all eleven listed ids and branches on the clicked view's id.
     */
    @OnClick({R.id.cv_report, R.id.ll_headline_more, R.id.cv_health_header, R.id.cpb_profile, R.id.rl_headline, R.id.tv_smart_device, R.id.ll_vital_sign, R.id.cv_sport, R.id.cv_sleep, R.id.cv_blood_press, R.id.ll_exam_report})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_report://上传检验检查报告
                ActivityUtils.startActivity(getContext(), ReportAddActivity.class, null, true);
                break;
            case R.id.ll_headline_more://点击健康头条更多
                ActivityUtils.startActivity(getContext(), HeadLineActivity.class, null, true);
                break;
            case R.id.cv_health_header://点击健康管家，进入聊天界面
                openDoctorChat();
                break;
            case R.id.cpb_profile://点击个人资料
                ActivityUtils.startActivity(getContext(), ProfileActivity.class, null, true);
                break;

            case R.id.rl_headline://健康头条详情
                // Guards the click made before any headline has arrived.
                if (news == null)
                    break;
                Bundle extras = new Bundle();
                extras.putString("url", news.getDetailUrl());
                extras.putString("headlineTitle", news.getTitle());
                extras.putString("headlineIconUrl", news.getImg());
                extras.putString("headlineDesc", news.getTitle());
                ActivityUtils.startActivity(getContext(), HeadLineDetailActivity.class, extras, true);
                break;
            case R.id.tv_smart_device://进入智能设备
                ActivityUtils.startActivity(getContext(), MyDeviceListActivity.class, null, true);
                break;

            case R.id.ll_vital_sign://进入我的体征
                ActivityUtils.startActivity(getContext(), HealthManagerActivity.class, null, true);
                break;

            case R.id.ll_exam_report:// 检查报告
                ActivityUtils.startActivity(getContext(), ReportListActivity.class, null, true);
                break;
            // The sport, sleep and blood pressure cards open the same detail screen and differ
            // only in the two integer codes and the title they put in the bundle; the codes are
            // passed unchanged.
            case R.id.cv_sport://运动
                Bundle bundleSport = new Bundle();
                bundleSport.putInt("physical_signs_type", 3);
                bundleSport.putInt("type", 6);
                bundleSport.putString("title", "运动");
                ActivityUtils.startActivity(getContext(), VitalSignDetailActivity.class, bundleSport, true);
                break;
            case R.id.cv_sleep:// 睡眠
                Bundle bundleSleep = new Bundle();
                bundleSleep.putInt("physical_signs_type", 2);
                bundleSleep.putInt("type", 7);
                bundleSleep.putString("title", "睡眠");
                ActivityUtils.startActivity(getContext(), VitalSignDetailActivity.class, bundleSleep, true);
                break;
            case R.id.cv_blood_press://血压
                Bundle bundlePress = new Bundle();
                bundlePress.putInt("physical_signs_type", 1);
                bundlePress.putInt("type", 1);
                bundlePress.putString("title", "血压");
                ActivityUtils.startActivity(getContext(), VitalSignDetailActivity.class, bundlePress, true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, so the fragment stays subscribed until teardown.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The summary's content is ignored; the event only triggers a full refresh of both data sets.
     */
    @Subscribe
    public void onEventMainThread(HealthSummary summary) {
        mPresenter.pullHealthData();
        mPresenter.getVitalSignNewInfo();
    }

    @Subscribe
    public void onEventMainThread(ProfileExtras extras) {
        String userName = PreferenceUtils.getInstance().getString("user_name", "");
        mTvUserName.setText(userName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so returning from any opened screen reloads both data sets.
        mPresenter.pullHealthData();
        mPresenter.getVitalSignNewInfo();
    }

    /**
     * 设置健康首页信息
     */
    @Override
    public void setHealthData(HealthInfo health) {
        if (health != null) {
            // Assumes getMember() is non-null once health is. Exactly 100 shows the edit label;
            // any other value shows the completion label.
            int profilePerfect = health.getMember().getProfilePerfect();
            mPbProfile.setProgress(profilePerfect);
            mTvPerfectInfo.setText(profilePerfect == 100 ? "修改资料" : "完善资料");

            // getNews() must be non-null here, because getTitle() is called on it right away.
            news = health.getNews();
            mTvNewDesc.setText(news.getTitle());
            String showTime = news.getShowTime();
            String source = news.getSource();
            // Source "A" with showTime "B" gives "A  B"; a null part is left out, so both null
            // gives an empty string.
            mTvNewTime.setText((source != null ? source + "  " : "") + (showTime != null ? showTime : ""));
            GlideApp.with(this)
                    .load(news.getImg())
                    .into(mIvNewIcon);
        }
    }


    /**
     * 设置最新体征数据
     */
    @Override
    public void setVitalSignNewInfo(VitalSignInfo data) {
        if (data != null) {
            // Each reading is optional; a missing one leaves its TextView showing its previous
            // text.
            VitalSignInfo bloodPressure = data.getBloodPressure();
            if (bloodPressure != null)
                mTvBloodPress.setText(bloodPressure.getPressure() + "  mmHg");
            VitalSignInfo exercise = data.getExercise();
            if (exercise != null)
                mTvSportSteps.setText(exercise.getCalories() + "  kcal");
            VitalSignInfo sleep = data.getSleep();
            if (sleep != null && !TextUtils.isEmpty(sleep.getDuration())) {
                // The duration string is parsed as seconds; a non-numeric value makes
                // Long.parseLong throw NumberFormatException.
                String duration = formatDuration(Long.parseLong(sleep.getDuration()));
                mTvSleepTime.setText(duration);
            }
        }

    }

    /**
     * 时间格式化
     */
    private String formatDuration(long sec) {
        // The hour count is taken modulo one day, so whole days drop out: 5400 gives 1 hour and 30
        // minutes, while 90000 also gives 1 hour.
        long day = sec % (24 * 60 * 60) / (60 * 60);
        long mins = sec % (60 * 60) / 60;
        long s = sec % (60);

        String result = "";
        // At most two units are shown: 5400 gives "1小时30分钟", 3600 gives "1小时", 125 gives "2分钟" and
        // 45 gives "45秒". Seconds appear only when both hours and minutes are zero.
        if (day > 0) {
            result += day + "小时";
            if (mins > 0)
                result += mins + "分钟";
        } else if (mins > 0)
            result += mins + "分钟";
        else
            result += s + "秒";
        return result;
    }

    /**
     * 打开与医生的聊天
     */
    private void openDoctorChat() {
        // Each tap makes a new helper and starts a fresh login; the chat screen opens only from
        // the asynchronous success callback.
        ImLoginHelper loginHelper = new ImLoginHelper();
        loginHelper.login(1, new ImLoginCallback() {
            @Override
            public void onSuccess(int onlineState, String greet, String open) {
                // The greeting and online state from the login result go to the chat screen with a
                // title built from the stored manager name.
                Bundle extras = new Bundle();
                extras.putString("im_greet", greet);
                extras.putInt("im_online_state", onlineState);
                extras.putString("contact_doctor", "健康管家 - " + PreferenceUtils.getInstance().
                        getString("managerName", ""));//设置聊天界面头部标题
                // Ignored if the fragment has been detached by the time login succeeds.
                if (getContext() == null) {
                    return;
                }
                ActivityUtils.startActivity(getContext(), ChatActivity.class,
                        extras, true);


            }

            @Override
            public void onFailure(String msg) {
                // A failed login only shows its message, and no screen is opened.
                showMessage(msg);
            }

        });
    }


}
