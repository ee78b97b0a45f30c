/*
 * Supplies the fixed set of order tabs synchronously, without any network request, by building
 * OrderTab objects and passing the list to the view in one call.
 */
package com.seltavik.jkehrvip.modules.me.order.presenter;

import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.order.model.OrderTab;
import com.seltavik.jkehrvip.modules.me.order.view.OrderListView;

import java.util.ArrayList;
import java.util.List;

public class OrderListPresenter extends BasePresenter<OrderListView> {

    public OrderListPresenter(OrderListView view) {
        super(view);
    }

    public void pullMyOrderTitleList() {
        OrderListView view = getView();
        List<OrderTab> titleTabs = new ArrayList<>();

        // Tab ids run 0 to 4 in the same order as their list positions: all, awaiting payment,
        // awaiting receipt, completed and refund.
        OrderTab orderTab0 = new OrderTab();
        orderTab0.setOrderTabId(0);
        orderTab0.setOrderTabName("全部");

        OrderTab orderTab1 = new OrderTab();
        orderTab1.setOrderTabId(1);
        orderTab1.setOrderTabName("待付款");

        OrderTab orderTab2 = new OrderTab();
        orderTab2.setOrderTabId(2);
        orderTab2.setOrderTabName("待收货");

        OrderTab orderTab3 = new OrderTab();
        orderTab3.setOrderTabId(3);
        orderTab3.setOrderTabName("已完成");

        OrderTab orderTab4 = new OrderTab();
        orderTab4.setOrderTabId(4);
        orderTab4.setOrderTabName("退款");

        // Each index equals the list's current size at that call, so these inserts simply append
        // in order.
        titleTabs.add(0, orderTab0);
        titleTabs.add(1, orderTab1);
        titleTabs.add(2, orderTab2);
        titleTabs.add(3, orderTab3);
        titleTabs.add(4, orderTab4);

        view.setMyOrderTitleData(titleTabs);
    }

}
