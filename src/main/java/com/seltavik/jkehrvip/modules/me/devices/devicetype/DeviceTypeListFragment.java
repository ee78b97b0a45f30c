/*
 * Shows the devices of one category in a refreshable list and opens the bind screen for a tapped
 * device. The category id comes from the fragment arguments set by DeviceTypeListActivity. Both
 * the first load and every pull-to-refresh ask the presenter for that same id. The presenter
 * answers through setDeviceListData and onRefreshComplete.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseFragment;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.adapter.DeviceListAdapter;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.model.DeviceListDataRes;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.presenter.DeviceListPresenter;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.view.DeviceListView;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

public class DeviceTypeListFragment extends BaseFragment<DeviceListView, DeviceListPresenter> implements DeviceListView {
    @BindView(R.id.prl_device_type)
    SmartRefreshLayout mPrlDeviceType;
    @BindView(R.id.rv_device_type)
    RecyclerView mRvDeviceType;
    @BindView(R.id.fl_empty)
    FrameLayout mFlEmptyView;
    private DeviceListAdapter adapter;
    private int categoryId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_type_list;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        // Defaults to 0 when the argument is absent, and that value is still sent to the
        // presenter.
        categoryId = getArguments().getInt("categoryId", 0);

        adapter = new DeviceListAdapter();

        mRvDeviceType.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvDeviceType.setAdapter(adapter);

        presenter.loadDeviceListData(categoryId);

        setListeners();
    }

    private void setListeners() {
        mPrlDeviceType.setOnRefreshListener((refreshLayout) -> onRefresh(refreshLayout));

        adapter.setOnItemClickListener((device) -> openDeviceBind(device));
    }

    private void openDeviceBind(DeviceListDataRes deviceInfo) {
        Bundle bd = new Bundle();
        // DeviceBindActivity reads the record back under this same "device_info" key and fails
        // without it.
        bd.putSerializable("device_info", deviceInfo);

        ActivityUtils.startActivity(getContext(), DeviceBindActivity.class, bd, true);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        presenter.loadDeviceListData(categoryId);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void setDeviceListData(List<DeviceListDataRes> deviceListDatas) {
        // A null or empty result shows the empty view and leaves the adapter's previous rows in
        // place, hidden.
        if (!CollectionUtils.isEmpty(deviceListDatas)) {
            mRvDeviceType.setVisibility(View.VISIBLE);
            mFlEmptyView.setVisibility(View.GONE);

            adapter.setDeviceListDatas(deviceListDatas);
        } else {
            mRvDeviceType.setVisibility(View.GONE);
            mFlEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefreshComplete() {
        // Closes the refresh header after a 2000 ms delay and marks it successful, whatever the
        // load returned.
        mPrlDeviceType.finishRefresh(2000, true);
    }
}
