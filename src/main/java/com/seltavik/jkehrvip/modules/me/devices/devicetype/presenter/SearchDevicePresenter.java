/*
 * Searches devices by name through the same DEVICE_LIST_URL endpoint that DeviceListPresenter
 * queries by category, and passes the matches to the view.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.model.DeviceListDataRes;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.view.SearchDeviceView;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索设备的presenter的类
 */

public class SearchDevicePresenter extends BasePresenter<SearchDeviceView> {
    public SearchDevicePresenter(SearchDeviceView view) {
        super(view);
    }

    public void loadDeviceListData(String device){
        SearchDeviceView view = getView();
        if(isViewAttached()){
            view.showLoading();
        }
        Map<String ,Object> params = new HashMap<>();
        // Sends the name under deviceName rather than categoryId, so the endpoint is queried by
        // name.
        params.put("deviceName",device);

        HttpClient.getInstance().httpGetWithToken(ApiUrls.DEVICE_LIST_URL, params, new HttpCallback<DeviceListDataRes>() {
            @Override
            public void onFailure(DeviceListDataRes deviceListDataRes) {

                if (isViewAttached()) {
                    view.showMessage(deviceListDataRes.getMessage());
                    view.hideLoading();
                }
            }

            @Override
            public void onSuccess(DeviceListDataRes deviceListDataRes) {
                if (isViewAttached()) {
                    // Unlike the category list, success here ends with hideLoading alone, since
                    // SearchDeviceView has no refresh callback.
                    view.setDeviceListData(deviceListDataRes.getDevicesList());
                    view.hideLoading();
                }
            }
        });
    }
}
