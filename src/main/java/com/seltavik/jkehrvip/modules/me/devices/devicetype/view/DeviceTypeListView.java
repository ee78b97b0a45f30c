/*
 * View that receives the device category list from DeviceTypeListPresenter.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.model.DeviceTypeRes;

import java.util.List;

public interface DeviceTypeListView extends BaseView {
    /**
     * Gets the outer response's list, which Gson leaves null if the JSON has no "list" key.
     */
    void setDeviceTypeTitles(List<DeviceTypeRes> deviceTypeTitles);

}
