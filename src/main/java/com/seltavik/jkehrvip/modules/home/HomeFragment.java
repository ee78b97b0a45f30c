/*
 * Drives the home screen: a header with the solar and lunar date and a motto, above a
 * sticky-header task list, filled through HomePresenter's calls to the HomeView methods. initViews
 * registers for EventBus and adds the header and adapter, leaving the list disabled. initData
 * reads memberId, requests header and task data, and wires the adapter's callbacks to navigation
 * or presenter calls. When tasks arrive, a posted scheduleAnimation starts a loop through
 * FragmentHandler. Each pass of animateListItems slides the visible rows in one after another,
 * scrolls down by their total height and queues another pass, until the end of the list is reached
 * and the list is enabled. A HomeRefreshEvent sets headerLoaded, so later reloads skip the
 * animation.
 */
package com.seltavik.jkehrvip.modules.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.seltavik.jkehrvip.ImageLoader;
import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.service.AccountService;
import com.seltavik.jkehrvip.service.callback.LoginCallback2;
import com.seltavik.jkehrvip.modules.base.BaseFragment;
import com.seltavik.jkehrvip.modules.headlines.details.HeadLineDetailActivity;
import com.seltavik.jkehrvip.modules.home.event.HomeRefreshEvent;
import com.seltavik.jkehrvip.modules.home.adapter.HomeTaskAdapter;
import com.seltavik.jkehrvip.modules.home.model.HomeHeaderInfo;
import com.seltavik.jkehrvip.modules.home.model.TaskItem;
import com.seltavik.jkehrvip.modules.home.presenter.HomePresenter;
import com.seltavik.jkehrvip.modules.home.view.HomeView;
import com.seltavik.jkehrvip.modules.im.activity.ChatActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.heartrate.main.HeartRateActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinput.VoiceInputActivity;
import com.seltavik.jkehrvip.utils.ActivityNavigator;
import com.seltavik.jkehrvip.utils.Preferences;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velrilio.BelowActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HomeFragment extends BaseFragment<HomeView, HomePresenter> implements HomeView {

    @BindView(R.id.prl_home)
    SmartRefreshLayout mPrlHome;
    @BindView(R.id.slv_home)
    StickyListHeadersListView mSlvHome;

    private View headerView;
    private HomeTaskAdapter taskAdapter;

    /**
     * Sum of the heights of rows animated in the current pass; it is reset to 0 after each scroll.
     */
    private int headerHeight = 0;
    /**
     * Created in scheduleAnimation and reused by animateListItems to queue the next pass.
     */
    private FragmentHandler refreshHandler;
    /**
     * Once a HomeRefreshEvent sets this to true, scheduleAnimation returns immediately.
     */
    private boolean headerLoaded = false;

    private Preferences prefs;
    /**
     * Read from preferences in initData; it is -1 when no value is stored.
     */
    private int memberId;

    /**
     * 跳转至声音录入页面
     *
     * @param type 体征录入类型
     */
    private void startVoiceInput(int type) {
        Bundle bundle = new Bundle();
        // The type is passed under the key voice_input_type.
        bundle.putInt("voice_input_type",type);
        ActivityNavigator.startActivity(getActivity(), VoiceInputActivity.class, bundle, true);
    }

    /**
     * 打开头条详情
     *
     * @param v 被点击的View
     */
    private void openHeaderDetail(HomeHeaderInfo headerInfo, View v) {
        // Only the header's detail URL is used; the clicked view is ignored.
        openDetailUrl(headerInfo.getDetailUrl());
    }

    private void openDetailUrl(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        ActivityNavigator.startActivity(getActivity(), HeadLineDetailActivity.class, bundle, true);
    }

    /**
     * 提交饮水量
     *
     * @param drinkNum 饮水量
     */
    private void submitDrink(int drinkNum) {
        // Sends the amount together with the memberId loaded in initData.
        presenter.submitDrinkNum(drinkNum, memberId);
    }

    private void bindAdapterListeners() {
        // Uses the taskAdapter created in initViews; each adapter event maps to one navigation or
        // presenter call here.
        taskAdapter.setOnContactDoctorListener(this::contactDoctor);
        taskAdapter.setOnDrinkListener(this::submitDrink);
        taskAdapter.setOnHeartRateClickListener(this::openHeartRate);
        taskAdapter.setOnInformationClickListener(this::openDetailUrl);
        taskAdapter.setOnWindmillClickListener(this::openWindmill);
        taskAdapter.setOnVitalSignInputClickListener(this::startVoiceInput);
    }

    /**
     * 列表Item动画
     */
    private void animateListItems() {
        // The wrapped ListView's children are only the rows currently on screen, so each pass
        // animates what is visible.
        final ListView listView = mSlvHome.getWrappedList();
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            final View v = listView.getChildAt(i);
            if (v == null) {
                continue;
            }
            // For example, rows of 200, 150 and 150 px give headerHeight 500, which is the
            // distance scrolled once the last row settles.
            headerHeight += v.getHeight();

            // Each row starts one full width to the left and slides back to 0, overshooting
            // slightly.
            ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX", -v.getWidth(), 0);
            animator.setInterpolator(new OvershootInterpolator());
            animator.setDuration(400);
            // Only the last row's animation gets the end listener, so the scroll waits until every
            // row has run.
            if (i == count - 1) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // While the last visible position differs from the adapter's count, the
                        // list keeps scrolling and another pass is queued.
                        if (listView.getLastVisiblePosition() != taskAdapter.getCount()) {
                            // Scrolls by the summed height over 2000 ms, then resets the sum for
                            // the next pass.
                            listView.smoothScrollBy(headerHeight, 2000);
                            headerHeight = 0;
                            // The next pass runs 500 ms later through handleMessage, which calls
                            // animateListItems again.
                            refreshHandler.sendEmptyMessageDelayed(0,500);
                        } else {
                            // The list was disabled in initViews and is only re-enabled once the
                            // end is reached.
                            listView.setEnabled(true);
                        }
                    }
                });
            }
            // Staggers each row by 400 ms, equal to the duration; for example, the fourth row (i =
            // 3) starts at 1200 ms, as the third one finishes.
            animator.setStartDelay(i * 400);
            animator.start();
        }
    }

    /**
     * 延迟启动Item动画
     */
    private void scheduleAnimation() {
        if (headerLoaded)
            return;
        // A new handler is made on each call; it holds the fragment only weakly.
        refreshHandler = new FragmentHandler(this);
        refreshHandler.sendEmptyMessage(0);
    }

    /**
     * 打开风车
     */
    private void openWindmill() {
        ActivityNavigator.startActivity(getActivity(), BelowActivity.class, null, true);
    }

    /**
     * 开启心率测试
     */
    private void openHeartRate() {
        ActivityNavigator.startActivity(getActivity(), HeartRateActivity.class, null, true);
    }

    /**
     * 跳转医聊
     */
    private void contactDoctor() {
        // Logs in through AccountService before opening chat; failures are shown as a message.
        new AccountService().login(1, new LoginCallback2() {
            @Override
            public void onFailure(String reason) {
                showMessage(reason);
            }

            @Override
            public void onSuccess(int onLine, String greet, String text) {
                Intent intent = new Intent();
                // CLEAR_TOP reuses an existing ChatActivity in the task and closes the activities
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("im_greet", greet);
                intent.putExtra("im_online_state", onLine);
                // Ignored if the fragment has been detached by the time login succeeds.
                if (getActivity() == null) {
                    return;
                }
                intent.setClass(getActivity(),ChatActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initViews() {
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);

        taskAdapter = new HomeTaskAdapter();
        // Inflated without a parent; the list takes it as a header row above the adapter's items.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_home, null, false);
        mSlvHome.addHeaderView(headerView);
        mSlvHome.setAdapter(taskAdapter);
        // Touch stays disabled until the item animation reaches the end of the list.
        mSlvHome.getWrappedList().setEnabled(false);
    }

    @Override
    protected void initData() {
        prefs = Preferences.getInstance();
        // -1 is passed to the presenter when no memberId has been stored.
        memberId = prefs.getInt("memberId", -1);
        presenter.pullHomeHeaderInfo();
        presenter.pullHomeTaskListData(memberId);
        bindAdapterListeners();
    }

    @Override
    public String getPageName() {
        return "今日";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(HomeRefreshEvent event) {
        // Set before reloading, so the task data that follows does not restart the slide-in
        // animation.
        headerLoaded = true;
        presenter.pullHomeTaskListData(memberId);
    }

    @Override
    public void setHomeHeaderInfo(HomeHeaderInfo headerInfo) {
        // The header views are looked up on every call, inside the headerView inflated in
        // initViews.
        ImageView iv = headerView.findViewById(R.id.iv_home_header_bg);
        TextView tvSolarDay = headerView.findViewById(R.id.tv_solar_day);
        TextView tvSolarYear = headerView.findViewById(R.id.tv_year_month);
        TextView tvSolar = headerView.findViewById(R.id.tv_lunar_year_month_day);

        // The application context is used for loading, not the fragment's.
        ImageLoader.with(SeltaVikVipApplication.getContext()).load(headerInfo.getBackgroundImg()).into(iv);
        tvSolarDay.setText(headerInfo.getSolarDay());
        // Year and month are joined with " / ", and the lunar year, month and day are joined with
        // spaces.
        tvSolarYear.setText(headerInfo.getSolarYear() + " / " +headerInfo.getSolarMonth());
        String lunar = headerInfo.getLunarYear() + " " + headerInfo.getLunarMonth() + " " + headerInfo.getLunarDay();
        tvSolar.setText(lunar);

        TextView tvMotto = headerView.findViewById(R.id.tv_wisdom_desc);
        TextView tvAuthor = headerView.findViewById(R.id.tv_wisdom_author);
        tvMotto.setText(headerInfo.getMotto());
        tvAuthor.setText(headerInfo.getAuthor());

        // Replaces any earlier click listener with one that opens this header's detail URL.
        headerView.setOnClickListener(v -> openHeaderDetail(headerInfo, v));
    }

    @Override
    public void setHomeTaskListData(List<TaskItem> taskList) {
        taskAdapter.setTaskListData(taskList);
        // Posting waits until the list has handled the new data, so the animation sees the new
        // rows as children.
        mSlvHome.getWrappedList().post(this::scheduleAnimation);
    }

    /**
     * A static class with a weak reference, so queued messages do not keep the fragment alive;
     * once the fragment is collected, the message is ignored.
     */
    public static class FragmentHandler extends Handler {
        private Reference<HomeFragment> fragmentRef;

        FragmentHandler(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomeFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Every message starts a pass, whatever its what value.
                fragment.animateListItems();
            }
        }
    }

}
