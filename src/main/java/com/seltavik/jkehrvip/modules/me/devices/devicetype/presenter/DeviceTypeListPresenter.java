/*
 * Fetches the device category list from DEVICE_TYPE_LIST_URL with no parameters and gives the
 * categories to the view.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.model.DeviceTypeRes;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.view.DeviceTypeListView;

public class DeviceTypeListPresenter extends BasePresenter<DeviceTypeListView> {


    public DeviceTypeListPresenter(DeviceTypeListView view) {
        super(view);
    }

    /**
     * 获取设备类型列表
     */
    public void pullDeviceTypeListTitle(){
        DeviceTypeListView view = getView();
        // Loading is shown only while the view is attached, and each callback hides it again only
        // under the same check.
        if (isViewAttached()) {
            view.showLoading();
        }
        HttpClient.getInstance().httpGetWithToken(ApiUrls.DEVICE_TYPE_LIST_URL, null, new HttpCallback<DeviceTypeRes>() {
            @Override
            public void onFailure(DeviceTypeRes deviceTypeRes) {
                if (isViewAttached()) {
                    view.showMessage(deviceTypeRes.getMessage());
                    view.hideLoading();
                }
            }

            @Override
            public void onSuccess(DeviceTypeRes deviceTypeRes) {
                if (isViewAttached()) {
                    // Passes the outer response's list field; each entry carries one category's id
                    // and name.
                    view.setDeviceTypeTitles(deviceTypeRes.getDeviceTitlelist());
                    view.hideLoading();
                }
            }
        });
    }
}
