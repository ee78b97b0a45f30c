/*
 * Callbacks OrderDetailPresenter uses to display a loaded order and to react after an operation
 * succeeds.
 */
package com.seltavik.jkehrvip.modules.me.order.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.order.model.OrderDetail;

public interface OrderDetailView extends BaseView {

    void setOrderDetail(OrderDetail orderDetail);

    void refreshPage(int operate);

}
