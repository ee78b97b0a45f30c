/*
 * Screen where the user types a keyword, gets matching devices from the presenter and picks one to
 * bind. initViews attaches the adapter and listeners. Tapping the search text and pressing the
 * keyboard's search action both lead to searchDevices, which passes the trimmed keyword to
 * mPresenter. The presenter answers through setDeviceListData, which shows either the list or the
 * empty view, never both. Choosing a row starts DeviceBindActivity with that device and closes
 * this screen.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.adapter.DeviceListAdapter;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.model.DeviceListDataRes;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.presenter.SearchDevicePresenter;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.view.SearchDeviceView;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.widget.ClearEditText;

import java.util.List;

public class SearchDeviceActivity extends BaseActivity<SearchDeviceView, SearchDevicePresenter> implements SearchDeviceView {

    @BindView(R.id.cet_search)
    ClearEditText mEtSearch;

    @BindView(R.id.rv_device_type)
    RecyclerView mRvDeviceType;
    @BindView(R.id.fl_empty)
    FrameLayout mFlEmptyView;

    private DeviceListAdapter deviceListAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_device;
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Only these two ids get debounced listeners in the binding, so any other id falls through the
     * switch and does nothing.
     */
    @OnClick({R.id.iv_back, R.id.tv_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                searchDevices();
                break;
        }
    }

    @Override
    protected void showEmptyState() {
        mRvDeviceType.setVisibility(View.GONE);
        mFlEmptyView.setVisibility(View.VISIBLE);
    }

    public void searchDevices() {
        hideSoftKeyboard();
        // The emptiness check runs on the trimmed text, so input of only spaces shows the
        // message instead of reaching the presenter.
        String keyword = mEtSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            mPresenter.loadDeviceListData(keyword);
        } else {
            showMessage("请输入搜索内容!");
        }
    }


    @Override
    protected void initViews() {
        deviceListAdapter = new DeviceListAdapter();
        mRvDeviceType.setLayoutManager(new LinearLayoutManager(this));
        mRvDeviceType.setAdapter(deviceListAdapter);
        // bindListeners runs after the adapter is created because it registers the row click
        // listener on that adapter.
        bindListeners();
    }

    private void bindListeners() {

        // The keyboard request is posted to the edit text and runs 300 ms later on the UI thread,
        // not directly inside initViews.
        mEtSearch.postDelayed(() -> showSoftKeyboardDelayed(), 300);
        mEtSearch.setOnEditorActionListener(this::onEditorAction);

        deviceListAdapter.setOnItemClickListener(SearchDeviceActivity.this::startDeviceBind);
    }

    /**
     * 显示设备列表
     *
     * @param deviceList 设备列表
     */
    @Override
    public void setDeviceListData(List<DeviceListDataRes> deviceList) {
        // A result that CollectionUtils reports as empty keeps the old adapter rows but hides them
        // behind the empty view, so only a non-empty list replaces the rows.
        if (!CollectionUtils.isEmpty(deviceList)) {
            mRvDeviceType.setVisibility(View.VISIBLE);
            mFlEmptyView.setVisibility(View.GONE);
            deviceListAdapter.setDeviceListDatas(deviceList);
        } else {
            mRvDeviceType.setVisibility(View.GONE);
            mFlEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the IME search action is consumed. Returning false for other actions leaves them to the
     * editor's default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchDevices();
            return true;
        }
        return false;
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mEtSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEtSearch, 0);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyboard() {
        // Hiding uses the window token of the currently focused view, so when no view has focus
        // the keyboard is left as it is.
        InputMethodManager imm = (InputMethodManager) mEtSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 延时显示软键盘
     */
    private void showSoftKeyboardDelayed() {
        showSoftKeyboard();
    }

    /**
     * 开始设备绑定
     *
     * @param device 设备信息
     */
    private void startDeviceBind(DeviceListDataRes device) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("device_info", device);
        // The device travels in the bundle under "device_info", which putSerializable allows only
        // because DeviceListDataRes is Serializable. Finishing right after the start removes this
        // screen, so leaving the bind screen does not return here.
        ActivityUtils.startActivity(this, DeviceBindActivity.class, bundle, true);
        finish();
    }
}
