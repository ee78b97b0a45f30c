/*
 * Fetches the user's bound devices from the health SDK and passes them to the view as a list that
 * is never null. Both SDK callbacks post their answer to the main looper. An answer is dropped if
 * the view has gone by the time it runs.
 */
package com.seltavik.jkehrvip.modules.me.devices.mydevices;

import android.os.Handler;
import android.os.Looper;

import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoUserDeviceListListener;
import cn.jalvovio.lib.model.BindDeviceBean;
import cn.jalvovio.lib.model.BindDeviceListBean;

import com.seltavik.jkehrvip.modules.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK answers on its own thread; the answer is handed to the view on the main thread.
 */
public class MyDeviceListPresenter extends BasePresenter<MyDeviceListView> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MyDeviceListPresenter(MyDeviceListView view) {
        super(view);
    }

    /**
     * 已绑定设备：the first page of the user's devices, of every function.
     */
    public void loadDeviceList() {
        // With no SDK manager there is nothing to fetch, so the view gets an empty list at once
        // and no loading indicator is shown.
        if (MiaoApplication.getMiaoHealthManager() == null) {
            getView().setDeviceList(new ArrayList<>());
            return;
        }
        getView().showLoading();
        MiaoApplication.getMiaoHealthManager().fetchUserDeviceList(null, 1, new MiaoUserDeviceListListener() {
            @Override
            public void onUserDeviceListResponse(BindDeviceListBean bean) {
                // A missing answer or a missing data list becomes an empty list, so the view's
                // isEmpty check can't fail.
                List<BindDeviceBean> devices = bean == null || bean.getData() == null
                        ? new ArrayList<>() : bean.getData();
                mainHandler.post(() -> {
                    // The screen may be destroyed while the SDK works; a detached view gets
                    // nothing.
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().setDeviceList(devices);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // The error code is not used; only the message is shown.
                mainHandler.post(() -> {
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().showMessage(msg);
                    }
                });
            }
        });
    }
}
