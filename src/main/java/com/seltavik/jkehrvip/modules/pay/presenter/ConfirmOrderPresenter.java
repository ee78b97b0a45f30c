/*
 * Sends the chosen sku and count to the order-creation endpoint with the user's token, and hands
 * the server's order or its error message back to ConfirmOrderView.
 */
package com.seltavik.jkehrvip.modules.pay.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.order.model.OrderItem;
import com.seltavik.jkehrvip.modules.pay.c.ConfirmOrderView;

import java.util.HashMap;
import java.util.Map;

public class ConfirmOrderPresenter extends BasePresenter<ConfirmOrderView> {

    public ConfirmOrderPresenter(ConfirmOrderView view) {
        super(view);
    }

    /**
     * 提交订单：the server prices the order and sends it to the user's default address.
     */
    public void createOrder(String skuId, int count) {
        // The view is captured before the request, but callbacks use it only after isViewAttached
        // confirms the screen is still there.
        final ConfirmOrderView view = getView();
        view.showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("skuId", skuId);
        params.put("count", count);
        // This is a POST carrying the token, with the two values as parameters; the server decides
        // price and address.
        HttpClient.getInstance().httpPostWithToken(ApiUrls.ORDER_CREATE, params, new HttpCallback<OrderItem>() {
            @Override
            public void onSuccess(OrderItem order) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // Loading is hidden before orderCreated, because the view moves on to
                    // PayActivity from that call.
                    view.orderCreated(order);
                }
            }

            @Override
            public void onFailure(OrderItem order) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // The failure callback receives the same response type, so the server's own
                    // error text is shown as it came.
                    view.showMessage(order.getMessage());
                }
            }
        });
    }
}
