package com.seltavik.jkehrvip.modules.me.devices.mydevices;

import com.seltavik.jkehrvip.modules.base.BaseView;

import cn.jalvovio.lib.model.BindDeviceBean;

import java.util.List;

public interface MyDeviceListView extends BaseView {
    /**
     * The user's bound devices, empty when there are none.
     */
    void setDeviceList(List<BindDeviceBean> devices);
}
