/*
 * A second form of the account page with the same pull-to-zoom layout but fewer rows: orders,
 * settings, address list and help chat. Here initView only registers on EventBus and fetches
 * prefs. loadUserInfo inflates the three parts, sizes the header and fills in the avatar and name,
 * so the views exist only after loadUserInfo has run. updatePhoneText hides the name when none is
 * stored, and both loadUserInfo and the ProfileExtras handler use it.
 */
package com.seltavik.jkehrvip.modules.me.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseFragment;
import com.seltavik.jkehrvip.modules.im.activity.ChatActivity;
import com.seltavik.jkehrvip.modules.me.address.AddressListActivity;
import com.seltavik.jkehrvip.modules.me.order.OrderListActivity;
import com.seltavik.jkehrvip.modules.me.profile.ProfileActivity;
import com.seltavik.jkehrvip.modules.me.profile.extras.ProfileExtras;
import com.seltavik.jkehrvip.modules.me.set.SettingActivity;
import com.seltavik.jkehrvip.sync.ImLoginHelper;
import com.seltavik.jkehrvip.sync.callback.ImLoginCallback;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.PreferenceUtils;
import com.seltavik.jkehrvip.utils.ScreenUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyFragment extends BaseFragment<MyView, MyPresenter> implements View.OnClickListener, MyView {

    /**
     * Null until loadUserInfo calls initZoomView.
     */
    private CircleImageView headerImage;
    /**
     * Assigned in initView right after EventBus registration, so any event delivered after
     * initView finds it set.
     */
    private PreferenceUtils prefs;

    private TextView phoneText;
    @BindView(R.id.psv_me)
    PullToZoomScrollViewEx mPsvLayout;

    private void initZoomView() {
        View mZoomView = LayoutInflater.from(getActivity()).inflate(R.layout.my_layout_zoom, mPsvLayout, false);
        View mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.my_layout_head_zoom, mPsvLayout, false);
        View mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.my_layout_content, mPsvLayout, false);

        headerImage = mHeadView.findViewById(R.id.civ_user_header);
        // Here the name text is looked up in the content view, not in the head view.
        phoneText = mContentView.findViewById(R.id.tv_user_phone);

        LinearLayout myLayout = mContentView.findViewById(R.id.ll_my_order);
        LinearLayout orderObLayout = mContentView.findViewById(R.id.ll_order_obligation);
        LinearLayout orderPdLayout = mContentView.findViewById(R.id.ll_order_pending);
        LinearLayout orderCtLayout = mContentView.findViewById(R.id.ll_order_completion);
        LinearLayout orderReLayout = mContentView.findViewById(R.id.ll_order_refunded);

        LinearLayout myLay = mContentView.findViewById(R.id.ll_my_setting);
        LinearLayout addrLayout =  mContentView.findViewById(R.id.ll_my_address);
        LinearLayout helpLayout = mContentView.findViewById(R.id.ll_my_help);

        // Nine views share this fragment as listener, and each of their ids has a matching case in
        // onClick.
        headerImage.setOnClickListener(this);
        myLayout.setOnClickListener(this);
        orderObLayout.setOnClickListener(this);
        orderPdLayout.setOnClickListener(this);
        orderCtLayout.setOnClickListener(this);
        orderReLayout.setOnClickListener(this);

        addrLayout.setOnClickListener(this);
        myLay.setOnClickListener(this);
        helpLayout.setOnClickListener(this);

        mPsvLayout.setHeaderView(mHeadView);
        mPsvLayout.setZoomView(mZoomView);
        mPsvLayout.setScrollContentView(mContentView);
    }

    /**
     * When the stored name is missing or empty, the view is set to GONE and takes no space.
     * Otherwise it is made VISIBLE again, which is needed because an earlier call may have hidden
     * it.
     */
    private void updatePhoneText() {
        String userName = prefs.getString("user_name", "");
        if (!TextUtils.isEmpty(userName)) {
            phoneText.setVisibility(View.VISIBLE);
            phoneText.setText(userName);
        } else {
            phoneText.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initView() {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        prefs = PreferenceUtils.getInstance();
    }

    @Override
    protected void loadUserInfo() {
        // The parts are built here rather than in initView, so each call of loadUserInfo inflates
        // fresh views and passes them to mPsvLayout again.
        initZoomView();
        // Header keeps a 16:9 aspect ratio of the screen width.
        int mScreenWidth = ScreenUtils.getScreenWidth(Objects.requireNonNull(getActivity()));
        // For a 720-pixel width: 720 / 16 = 45.0, and 45.0 * 9 = 405 pixels of header height.
        int mScreenHeight = (int) (mScreenWidth / 16.0f * 9.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth, mScreenHeight);
        mPsvLayout.setHeaderLayoutParams(params);

        updatePhoneText();
        RequestOptions option;
        // A stored user_sex of 0 selects user_header_default; -1 (key absent) or any other value
        // selects the woman default, used as both placeholder and error image.
        if (prefs.getInt("user_sex", -1) == 0) {
            option = new RequestOptions().error(R.drawable.user_header_default).placeholder(R.drawable.user_header_default);
        } else {
            option = new RequestOptions().error(R.drawable.user_header_woman_default).placeholder(R.drawable.user_header_woman_default);
        }
        String url = prefs.getString("user_header_url", "");
        // The load follows this fragment's lifecycle through Glide.with(this).
        Glide.with(this).load(url).apply(option).into(headerImage);
    }

    @Override
    public String getPageName() {
        return "我的";
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        // Only the avatar opens ProfileActivity here; no separate profile row exists in this
        // layout.
        switch (v.getId()) {
            case R.id.civ_user_header:
                ActivityUtils.startActivity(getActivity(), ProfileActivity.class, null, true);
                break;
            case R.id.ll_my_setting:
                ActivityUtils.startActivity(getActivity(), SettingActivity.class, null, true);
                break;
            case R.id.ll_my_address:
                ActivityUtils.startActivity(getActivity(), AddressListActivity.class, null, true);
                break;
            case R.id.ll_my_order:
                // 0 for the my-order row and 1 to 4 for the four status rows, each stored as a
                // long under order_status.
                bundle = new Bundle();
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
            case R.id.ll_my_help:
                ImLoginHelper helpHelper = new ImLoginHelper();
                // Logs in with argument 3, like the health help row of MeFragment, and opens chat
                // only from onSuccess.
                helpHelper.login(3, new ImLoginCallback() {
                    @Override
                    public void onSuccess(int imState, String greet, String miniAvatar) {
                        Intent intent = new Intent();
                        // Closes activities above an existing ChatActivity instead of stacking
                        // another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("contact_doctor", "健康帮助");
                        intent.putExtra("im_greet", greet);
                        intent.putExtra("im_online_state", imState);
                        // Ignored if the fragment has been detached by the time login succeeds.
                        if (getActivity() == null) {
                            return;
                        }
                        intent.setClass(getActivity(), ChatActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Login failures appear only as a message from the base class.
                        showMessage(msg);
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ProfileExtras events from reaching this fragment.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Delivered on the posting thread, since no threadMode is given.
     */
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
        // Uses updatePhoneText, so a cleared name hides the text instead of leaving it blank.
        updatePhoneText();
    }
}
