/*
 * Drives the order detail screen through two token-authenticated GET requests. One fetches an
 * OrderDetail for display. The other performs an operation on the order and, on success, tells the
 * screen to refresh and broadcasts a RefundSuccessEvent on the default EventBus. Both show a
 * loading state before the request and hide it in either callback, and every callback touches the
 * view only while it is still attached.
 */
package com.seltavik.jkehrvip.modules.me.order.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.order.event.RefundSuccessEvent;
import com.seltavik.jkehrvip.modules.me.order.model.OrderDetail;
import com.seltavik.jkehrvip.modules.me.order.view.OrderDetailView;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailPresenter extends BasePresenter<OrderDetailView> {

    public OrderDetailPresenter(OrderDetailView view) {
        super(view);
    }

    public void loadOrderDetail(long orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        // The view is captured before the request so both callbacks use the same instance; the
        // isViewAttached check inside them decides whether it may still be used.
        final OrderDetailView view = getView();
        view.showLoading();
        HttpClient.getInstance().httpGetWithToken(ApiUrls.ORDER_DETAIL, params, new HttpCallback<OrderDetail>() {
            @Override
            public void onFailure(OrderDetail response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(response.getMessage());
                }
            }

            @Override
            public void onSuccess(OrderDetail response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.setOrderDetail(response);
                }
            }
        });
    }

    public void operateOrder(long orderId, final int operate) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        // operate is final because the success callback passes the same value back to refreshPage.
        params.put("operation", operate);
        final OrderDetailView view = getView();
        view.showLoading();
        HttpClient.getInstance().httpGetWithToken(ApiUrls.OPERATE_ORDER, params, new HttpCallback<BaseResponse>() {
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
                    view.refreshPage(operate);
                    // The event is posted for any successful operation, whatever the operate
                    // value, and only when the view is still attached, since it sits inside that
                    // check.
                    EventBus.getDefault().post(new RefundSuccessEvent());
                }
            }
        });
    }

}
