/*
 * Submits a refund request for one order as a token-authenticated GET and reports the outcome to
 * the refund screen.
 */
package com.seltavik.jkehrvip.modules.me.order.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.order.view.RefundDetailView;

import java.util.HashMap;
import java.util.Map;

public class RefundDetailPresenter extends BasePresenter<RefundDetailView> {

    public RefundDetailPresenter(RefundDetailView view) {
        super(view);
    }

    public void refundApply(long orderSn, int refundType, int reason) {
        final RefundDetailView view = getView();
        // Unlike the other order presenters, showLoading here is guarded by isViewAttached; the
        // view reference is still captured for the callbacks.
        if (isViewAttached()) {
            view.showLoading();
        }

        Map<String, Object> params = new HashMap<>();

        // The orderSn argument is sent under the orderId key, with refundType and reason passed
        // through as plain integers.
        params.put("orderId", orderSn);
        params.put("refundType", refundType);
        params.put("refundReason", reason);

        HttpClient.getInstance().httpGetWithToken(ApiUrls.REFUND_APPLY, params, new HttpCallback<BaseResponse>() {
            @Override
            public void onFailure(BaseResponse response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(response.getMessage());
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // On success a fixed message is shown instead of the server's, and it is shown
                    // before submitSuccess is called.
                    view.showMessage("提交成功");
                    view.submitSuccess();
                }
            }
        });
    }

}
