package com.seltavik.jkehrvip.modules.me.devices.adddevices;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.devices.adddevices.model.AddDeviceResponse;

import java.util.List;

public interface AddDeviceView extends BaseView {
    /**
     * The devices the scanned code names, to pick from.
     */
    void setAddDevices(List<AddDeviceResponse> addDevices);

    void bindSucess();
}
