package com.seltavik.jkehrvip.modules.pay.c;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.me.order.model.OrderItem;

public interface ConfirmOrderView extends BaseView {
    /**
     * The order the server made, waiting for payment.
     */
    void orderCreated(OrderItem order);
}
