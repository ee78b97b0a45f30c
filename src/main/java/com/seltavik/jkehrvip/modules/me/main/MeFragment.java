/*
 * Builds the account page as a pull-to-zoom scroll view made of a zoomable backdrop, a header with
 * avatar and user name, and a content panel of rows that each open another screen. initView
 * inflates the three parts and sizes the header, and loadUserInfo fills the avatar and name from
 * PreferenceUtils. onClick sends each row to an activity, passing an order_status value for the
 * order rows and logging into chat first for the two help rows. The fragment is registered on
 * EventBus from initView until onDestroy, and each ProfileExtras event re-reads the stored values
 * to refresh the header.
 */
package com.seltavik.jkehrvip.modules.me.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseFragment;
import com.seltavik.jkehrvip.modules.health.report.ReportListActivity;
import com.seltavik.jkehrvip.modules.im.activity.ChatActivity;
import com.seltavik.jkehrvip.modules.me.archives.ArchivesCategoryActivity;
import com.seltavik.jkehrvip.modules.me.devices.mydevices.MyDeviceListActivity;
import com.seltavik.jkehrvip.modules.me.order.OrderListActivity;
import com.seltavik.jkehrvip.modules.me.profile.ProfileActivity;
import com.seltavik.jkehrvip.modules.me.profile.extras.ProfileExtras;
import com.seltavik.jkehrvip.modules.me.set.SettingActivity;
import com.seltavik.jkehrvip.sync.ImLoginHelper;
import com.seltavik.jkehrvip.sync.callback.ImLoginCallback;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.AppInfo;
import com.seltavik.jkehrvip.utils.PreferenceUtils;
import com.seltavik.jkehrvip.utils.ScreenUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own MeView and click listener, so every clickable row from initZoomView goes through
 * the single onClick dispatcher.
 */
public class MeFragment extends BaseFragment<MeView, MePresenter> implements View.OnClickListener, MeView {

    /**
     * Avatar in the header view, set by initZoomView and loaded by both loadUserInfo and the
     * ProfileExtras handler.
     */
    private CircleImageView headerImage;
    /**
     * Assigned in loadUserInfo; onEventMainThread reads it but never assigns it.
     */
    private PreferenceUtils prefs;

    /**
     * Shows the stored user_name value.
     */
    private TextView phoneText;
    /**
     * initZoomView uses this view as the inflation parent and as the container for all three
     * parts, so it has to be bound before initZoomView runs.
     */
    @BindView(R.id.psv_me)
    PullToZoomScrollViewEx mPsvLayout;

    /**
     * Inflates each part with mPsvLayout as parent but with attach set to false, so the parts get
     * layout params from that parent while the three setters below place them in the scroll view.
     */
    private void initZoomView() {
        View mZoomView = LayoutInflater.from(getActivity()).inflate(R.layout.me_layout_zoom, mPsvLayout, false);
        View mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.me_layout_head_zoom, mPsvLayout, false);
        View mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.me_layout_content, mPsvLayout, false);

        // Only the avatar and the name come from the head view; every other control below is
        // looked up in the content view.
        headerImage = mHeadView.findViewById(R.id.civ_user_header);
        phoneText = mHeadView.findViewById(R.id.tv_user_phone);

        RelativeLayout orderLayout = mContentView.findViewById(R.id.rl_all_order);
        LinearLayout orderObLayout = mContentView.findViewById(R.id.ll_order_obligation);
        LinearLayout orderPdLayout = mContentView.findViewById(R.id.ll_order_pending);
        LinearLayout orderCtLayout = mContentView.findViewById(R.id.ll_order_completion);
        LinearLayout orderReLayout = mContentView.findViewById(R.id.ll_order_refunded);

        LinearLayout profileLayout = mContentView.findViewById(R.id.ll_user_profile);
        LinearLayout ahcLayout = mContentView.findViewById(R.id.ll_health_archives);
        LinearLayout smLayout = mContentView.findViewById(R.id.ll_smart_device);
        LinearLayout fabLayout = mContentView.findViewById(R.id.ll_feedback_advise);
        LinearLayout hhIMLayout = mContentView.findViewById(R.id.ll_health_help);
        LinearLayout reDoctorLayout = mContentView.findViewById(R.id.ll_my_report);
        LinearLayout setLayout = mContentView.findViewById(R.id.ll_setting);
        TextView versionText = mContentView.findViewById(R.id.tv_current_version);

        // Thirteen views share this fragment as listener and onClick tells them apart by id, so a
        // new row needs both a listener here and a case there.
        headerImage.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        orderObLayout.setOnClickListener(this);
        orderPdLayout.setOnClickListener(this);
        orderCtLayout.setOnClickListener(this);
        orderReLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        ahcLayout.setOnClickListener(this);
        smLayout.setOnClickListener(this);
        fabLayout.setOnClickListener(this);
        hhIMLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        reDoctorLayout.setOnClickListener(this);

        mPsvLayout.setHeaderView(mHeadView);
        mPsvLayout.setZoomView(mZoomView);
        mPsvLayout.setScrollContentView(mContentView);

        // Prefixes the version name reported by AppInfo with the letter V.
        versionText.setText("V" + AppInfo.getVersionName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initView() {
        // Paired with the unregister in onDestroy; EventBus keeps a reference to registered
        // subscribers until they are unregistered.
        EventBus.getDefault().register(this);
        initZoomView();
        // Header keeps a 16:9 aspect ratio of the screen width.
        int mScreenWidth = ScreenUtils.getScreenWidth(Objects.requireNonNull(getActivity()));
        // For a 1080-pixel screen width: 1080 / 16 * 9 = 607.5, which the int cast truncates to
        // 607.
        int mScreenHeight = (int) (mScreenWidth / 16.0f * 9.0f);
        // Both sizes come from the screen, so the header spans the full screen width whatever the
        // parent's own width is.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth, mScreenHeight);
        mPsvLayout.setHeaderLayoutParams(params);
    }

    @Override
    protected void loadUserInfo() {
        // Keeps the preferences wrapper in the field so the ProfileExtras handler can reuse it.
        prefs = PreferenceUtils.getInstance();
        phoneText.setText(prefs.getString("user_name", ""));
        RequestOptions option;
        // Only a stored sex of 0 picks user_header_default; any other value, including the -1
        // returned when the key is absent, picks the woman default.
        if (prefs.getInt("user_sex", -1) == 0) {
            // One drawable serves as both placeholder and error image, so a failed load or an
            // empty url still leaves a default avatar.
            option = new RequestOptions().error(R.drawable.user_header_default).placeholder(R.drawable.user_header_default);
        } else {
            option = new RequestOptions().error(R.drawable.user_header_woman_default).placeholder(R.drawable.user_header_woman_default);
        }
        String url = prefs.getString("user_header_url", "");
        // Glide.with(this) ties the request to this fragment's lifecycle, so the load is stopped
        // when the fragment is destroyed.
        Glide.with(this).load(url).apply(option).into(headerImage);
    }

    @Override
    public String getPageName() {
        // Fixed page name supplied to the base class.
        return "我的";
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        // Every id registered in initZoomView has a case here; the avatar and the profile row
        // share one.
        switch (v.getId()) {
            case R.id.civ_user_header:
            case R.id.ll_user_profile:
                ActivityUtils.startActivity(getActivity(), ProfileActivity.class, null, true);
                break;
            case R.id.ll_smart_device:
                ActivityUtils.startActivity(getActivity(), MyDeviceListActivity.class, null, true);
                break;
            case R.id.ll_setting:
                ActivityUtils.startActivity(getActivity(), SettingActivity.class, null, true);
                break;
            case R.id.rl_all_order:
                // All five order rows open the same OrderListActivity and differ only in the
                // order_status value: 0 for the all-orders row and 1 to 4 for the four status
                // rows.
                bundle = new Bundle();
                // Stored as a long, so the receiving screen must read it with getLong; reading it
                // as an int returns the default instead.
                bundle.putLong("order_status", 0);
                ActivityUtils.startActivity(getActivity(), OrderListActivity.class, bundle, true);
                break;
            case R.id.ll_order_obligation:
                bundle = new Bundle();
                bundle.putLong("order_status", 1);
                ActivityUtils.startActivity(getActivity(), OrderListActivity.class, bundle, true);
                break;
            case R.id.ll_order_pending:
                bundle = new Bundle();
                bundle.putLong("order_status", 2);
                ActivityUtils.startActivity(getActivity(), OrderListActivity.class, bundle, true);
                break;
            case R.id.ll_order_completion:
                bundle = new Bundle();
                bundle.putLong("order_status", 3);
                ActivityUtils.startActivity(getActivity(), OrderListActivity.class, bundle, true);
                break;
            case R.id.ll_order_refunded:
                bundle = new Bundle();
                bundle.putLong("order_status", 4);
                ActivityUtils.startActivity(getActivity(), OrderListActivity.class, bundle, true);
                break;
            case R.id.ll_feedback_advise:
                // A new helper is made for each tap, and the chat screen opens only from
                // onSuccess. The first login argument is 2 here and 3 for the health help row,
                // which is the only difference in how the two logins start.
                ImLoginHelper helper = new ImLoginHelper();
                helper.login(2, new ImLoginCallback() {
                    @Override
                    public void onSuccess(int imState, String greet, String miniAvatar) {
                        Intent intent = new Intent();
                        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                        // ChatActivity in the task, so repeated taps do not stack chats on top of
                        // one another.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("im_greet", greet);
                        intent.putExtra("im_online_state", imState);
                        // Each help row passes its own fixed contact_doctor label, while the other
                        // two extras come from the login result.
                        intent.putExtra("contact_doctor", "问题与建议");
                        // Ignored if the fragment has been detached by the time login succeeds.
                        if (getActivity() == null) {
                            return;
                        }
                        intent.setClass(getActivity(), ChatActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A failed login is reported only through the base showMessage, using the
                        // helper's message text.
                        showMessage(msg);
                    }
                });
                break;
            case R.id.ll_health_help:
                ImLoginHelper helpHelper = new ImLoginHelper();
                // Same flow as the feedback row, with 3 as the login argument and a different
                // contact_doctor label.
                helpHelper.login(3, new ImLoginCallback() {
                    @Override
                    public void onSuccess(int imState, String greet, String miniAvatar) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("contact_doctor", "健康帮助");
                        intent.putExtra("im_greet", greet);
                        intent.putExtra("im_online_state", imState);
                        // Same guard as in the feedback callback.
                        if (getActivity() == null) {
                            return;
                        }
                        intent.setClass(getActivity(), ChatActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String msg) {
                        showMessage(msg);
                    }
                });
                break;
            case R.id.ll_health_archives:
                ActivityUtils.startActivity(getActivity(), ArchivesCategoryActivity.class, null, true);
                break;
            case R.id.ll_my_report:
                ActivityUtils.startActivity(getActivity(), ReportListActivity.class, null, true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, ProfileExtras events no longer reach the fragment's destroyed views.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public void onEventMainThread(ProfileExtras profileExtras) {
        RequestOptions option;
        if (prefs.getInt("user_sex", -1) == 0) {
            option = new RequestOptions().error(R.drawable.user_header_default).placeholder(R.drawable.user_header_default);
        } else {
            option = new RequestOptions().error(R.drawable.user_header_woman_default).placeholder(R.drawable.user_header_woman_default);
        }
        String url = prefs.getString("user_header_url", "");
        Glide.with(this).load(url).apply(option).into(headerImage);
        phoneText.setText(prefs.getString("user_name", ""));
    }
}
