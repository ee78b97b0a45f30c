/*
 * Backs one order-list page: it loads orders filtered by a status value and runs an operation on a
 * single order, both as token-authenticated GETs to endpoints from ApiUrls. The list result is
 * unwrapped from the outer OrderItem's orderList and handed to the view together with the caller's
 * isLoadMore flag. A successful operation notifies the view with the same operate code and posts a
 * RefundSuccessEvent, as OrderDetailPresenter does.
 */
package com.seltavik.jkehrvip.modules.me.order.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.order.event.RefundSuccessEvent;
import com.seltavik.jkehrvip.modules.me.order.model.OrderItem;
import com.seltavik.jkehrvip.modules.me.order.view.OrderFragmentView;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class OrderFragmentPresenter extends BasePresenter<OrderFragmentView> {

    public OrderFragmentPresenter(OrderFragmentView view) {
        super(view);
    }

    public void loadOrderListByType(final boolean isLoadMore, long type) {
        final OrderFragmentView view = getView();
        view.showLoading();

        Map<String, Object> params = new HashMap<>();
        // Only the status is sent; isLoadMore never reaches the server and is just returned to the
        // view with the result.
        params.put("status", type);

        HttpClient.getInstance().httpGetWithToken(ApiUrls.ORDER_LIST, params, new HttpCallback<OrderItem>() {
            @Override
            public void onFailure(OrderItem response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // onRefreshComplete runs on failure as well as success, so the refresh state
                    // ends either way; the operation callbacks below do not call it.
                    view.onRefreshComplete();
                    view.showMessage(response.getMessage());
                }
            }

            @Override
            public void onSuccess(OrderItem response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.onRefreshComplete();
                    view.setServiceCategoryListData(response.getOrderList(), isLoadMore);
                }
            }
        });
    }

    public void operateOrderStatus(final int operate, int orderId) {
        final OrderFragmentView view = getView();
        view.showLoading();

        Map<String, Object> params = new HashMap<>();
        params.put("operation", operate);
        params.put("orderId", orderId);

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
                    view.operateOrder(operate);
                    EventBus.getDefault().post(new RefundSuccessEvent());
                }
            }
        });
    }

}
