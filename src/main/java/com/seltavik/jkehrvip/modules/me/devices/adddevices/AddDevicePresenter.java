/*
 * Presenter that makes the two network calls for the add-device screen and reports the results to
 * its view. pullAddDevices fetches the devices for a scanned code and hands the list to
 * setAddDevices. bindDevices posts the chosen ids and calls bindSucess on success. A failure in
 * either call shows the error message. Every callback first checks that the view is still
 * attached, so a response arriving after the screen is gone is dropped.
 */
package com.seltavik.jkehrvip.modules.me.devices.adddevices;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpError;
import com.seltavik.jkehrvip.http.HttpManager;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.devices.adddevices.model.AddDeviceResponse;
import com.seltavik.jkehrvip.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddDevicePresenter extends BasePresenter<AddDeviceView> {


    public AddDevicePresenter(AddDeviceView view) {
        super(view);
    }

    public void bindDevices(List deviceIds) {

        Map<String, Object> params = new HashMap<>();

        // All ids go out as one list under the deviceIds key, exactly as the adapter returned
        // them.
        params.put("deviceIds", deviceIds);

        HttpManager.getInstance().httpPostWithToken(ApiUrls.BIND_DEVICES, params, new
                HttpCallback<HttpError>() {
                    @Override
                    public void onSuccess(HttpError data) {
                        // The success payload itself is not read; reaching onSuccess is enough to
                        // report the binding.
                        if (isViewAttached()) {
                            getView().bindSucess();
                        }

                    }

                    @Override
                    public void onFailure(HttpError error) {
                        if (isViewAttached()) {
                            getView().showMessage(error.getMessage());
                        }
                    }
                });

    }

    /**
     * 拉取模式：我扫描二维码后，像服务器发一个请求，然后服务返回扫描码对应的设备信息列表，然后
     * 我拉取设备列表并渲染到界面上
     *
     * @param scanResult 扫描结果
     */
    public void pullAddDevices(String scanResult) {
        Map<String, Object> params = new HashMap<>();

        // Uses the member id saved in preferences, or -1 when none is stored.
        params.put("memberId", PreferenceUtils.getInstance().getInt("memberId", -1));

        // The scan result is concatenated straight onto the path, so a scan value of abc requests
        // PULL_ADD_DEVICES followed by abc, with memberId as the only parameter.
        HttpManager.getInstance().httpGetWithToken(ApiUrls.PULL_ADD_DEVICES + scanResult, params, new
                HttpCallback<AddDeviceResponse>() {
                    @Override
                    public void onSuccess(AddDeviceResponse data) {
                        if (isViewAttached()) {
                            getView().setAddDevices(data.getDeviceList());
                        }
                    }

                    @Override
                    public void onFailure(AddDeviceResponse error) {
                        if (isViewAttached()) {
                            getView().showMessage(error.getMessage());
                        }
                    }
                });
    }

}
