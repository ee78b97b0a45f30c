/*
 * View fed by SearchDevicePresenter with the devices whose name matched the search.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.model.DeviceListDataRes;

import java.util.List;

/**
 * 搜索设备列表的view接口
 */

public interface SearchDeviceView extends BaseView {
    void setDeviceListData(List<DeviceListDataRes> devicesList);

}
