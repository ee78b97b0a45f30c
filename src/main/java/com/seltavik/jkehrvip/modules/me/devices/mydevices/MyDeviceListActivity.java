/*
 * Lists the devices bound to the user. The presenter loads them on start, and again whenever a
 * DeviceBindSuccessEvent arrives. setDeviceList puts them in the adapter and shows either the list
 * or the empty view. The activity stays registered with the default EventBus from initView until
 * onDestroy.
 */
package com.seltavik.jkehrvip.modules.me.devices.mydevices;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvovio.lib.model.BindDeviceBean;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.DeviceTypeListActivity;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.event.DeviceBindSuccessEvent;
import com.seltavik.jkehrvip.modules.me.devices.mydevices.adapter.MyDeviceAdapter;
import com.seltavik.jkehrvip.utils.ActivityUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的设备：the devices the user has bound through the health SDK. 添加 opens the device types
 * to bind another; a binding made there reloads this list.
 */
public class MyDeviceListActivity extends BaseActivity<MyDeviceListView, MyDeviceListPresenter> implements MyDeviceListView {
    private ListView deviceList;
    private View emptyView;
    private MyDeviceAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_device_list;
    }

    @Override
    protected void initView() {
        initTitleBar(null, "我的设备", null);
        TextView addMenu = findViewById(R.id.tv_right_menu);
        addMenu.setText("添加");
        // Opens the device type list, where a new binding is made; this list refreshes through the
        // bind event, not through an activity result.
        addMenu.setOnClickListener(v -> ActivityUtils.startActivity(this, DeviceTypeListActivity.class, null, true));

        deviceList = findViewById(R.id.lv_my_device);
        emptyView = findViewById(R.id.fl_empty);
        adapter = new MyDeviceAdapter();
        deviceList.setAdapter(adapter);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadData() {
        presenter.loadDeviceList();
    }

    /**
     * Delivered on the main thread, because the presenter goes on to touch the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceBound(DeviceBindSuccessEvent event) {
        presenter.loadDeviceList();
    }

    @Override
    public void setDeviceList(List<BindDeviceBean> devices) {
        adapter.setDevices(devices);
        // devices must not be null, and the presenter never passes null; the list and the empty
        // view always take opposite visibilities.
        deviceList.setVisibility(devices.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the base class tears down, so no event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "我的设备";
    }
}
