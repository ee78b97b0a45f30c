/*
 * View fed by DeviceListPresenter with one category's devices, plus a signal that a refresh has
 * ended.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.model.DeviceListDataRes;

import java.util.List;

public interface DeviceListView extends BaseView {
    void setDeviceListData(List<DeviceListDataRes> devicesList);

    void onRefreshComplete();
}
