/*
 * Single callback that receives the order tab list OrderListPresenter builds in memory, in id
 * order.
 */
package com.seltavik.jkehrvip.modules.me.order.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.order.model.OrderTab;

import java.util.List;

public interface OrderListView extends BaseView {

    void setMyOrderTitleData(List<OrderTab> myOrderTitles);

}
