/*
 * Callbacks OrderFragmentPresenter uses to deliver an order list with its load-more flag, report a
 * finished operation, and end refreshing.
 */
package com.seltavik.jkehrvip.modules.me.order.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.order.model.OrderItem;

import java.util.List;

public interface OrderFragmentView extends BaseView {

    void setServiceCategoryListData(List<OrderItem> orderItems, boolean isLoadMore);

    void operateOrder(int operate);

    void onRefreshComplete();

}
