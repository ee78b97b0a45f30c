/*
 * Loads the devices of one category from DEVICE_LIST_URL and passes them to the view, showing a
 * loading state around the request.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.model.DeviceListDataRes;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.view.DeviceListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备列表获取data的presenter
 */

public class DeviceListPresenter extends BasePresenter<DeviceListView> {
    public DeviceListPresenter(DeviceListView view) {
        super(view);
    }

    public void loadDeviceListData(int deviceType){
            // Captured once; the callbacks use this reference but still check isViewAttached
            // before touching it.
            DeviceListView view = getView();
            if(isViewAttached()){
                view.showLoading();
            }
            Map<String ,Object> params = new HashMap<>();
            // The category id is sent as categoryId, the key DeviceTypeRes reads category ids
            // from.
            params.put("categoryId",deviceType);

        HttpClient.getInstance().httpGetWithToken(ApiUrls.DEVICE_LIST_URL, params, new HttpCallback<DeviceListDataRes>() {
            @Override
            public void onFailure(DeviceListDataRes deviceListDataRes) {

                if (isViewAttached()) {
                    // The failure path shows the response message and hides loading but does not
                    // call onRefreshComplete; only the success path ends the refresh.
                    view.showMessage(deviceListDataRes.getMessage());
                    view.hideLoading();
                }
            }

            @Override
            public void onSuccess(DeviceListDataRes deviceListDataRes) {
                if (isViewAttached()) {
                    view.setDeviceListData(deviceListDataRes.getDevicesList());
                    view.onRefreshComplete();
                    view.hideLoading();
                }
            }
        });


    }
}
