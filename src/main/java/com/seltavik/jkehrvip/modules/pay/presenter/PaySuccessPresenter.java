/*
 * Fetches an order's payment record from the same PAY_STATUS endpoint PayPresenter uses, and shows
 * it or the server's error message. Loading is shown for the request, and the callbacks act only
 * while PaySuccessView is attached.
 */
package com.seltavik.jkehrvip.modules.pay.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.pay.b.PayStatusInfo;
import com.seltavik.jkehrvip.modules.pay.c.PaySuccessView;

import java.util.HashMap;
import java.util.Map;

public class PaySuccessPresenter extends BasePresenter<PaySuccessView> {

    public PaySuccessPresenter(PaySuccessView view) {
        super(view);
    }

    /**
     * 交易详情：the order's payment as the server holds it.
     */
    public void paySuccessInfo(String orderSn) {
        // The view is captured once; every use of it afterwards is guarded by isViewAttached.
        final PaySuccessView view = getView();
        view.showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("orderSn", orderSn);
        HttpClient.getInstance().httpGetWithToken(ApiUrls.PAY_STATUS, params, new HttpCallback<PayStatusInfo>() {
            @Override
            public void onSuccess(PayStatusInfo info) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // The record is passed on whatever payStatus it holds, and the view decides
                    // what to show.
                    view.setPaySuccessInfo(info);
                }
            }

            @Override
            public void onFailure(PayStatusInfo info) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // The error message comes from the same PayStatusInfo type that the server
                    // returned.
                    view.showMessage(info.getMessage());
                }
            }
        });
    }
}
