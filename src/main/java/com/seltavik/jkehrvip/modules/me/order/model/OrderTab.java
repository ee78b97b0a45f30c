/*
 * Plain id-and-label pair for one order tab; it has no JSON keys and is built in memory by
 * OrderListPresenter rather than parsed from a response.
 */
package com.seltavik.jkehrvip.modules.me.order.model;

import com.seltavik.jkehrvip.http.BaseResponse;

public class OrderTab extends BaseResponse<OrderTab> {

    private int orderTabId;
    private String orderTabName;

    public int getOrderTabId() {
        return orderTabId;
    }

    public String getOrderTabName() {
        return orderTabName;
    }

    public void setOrderTabId(int orderTabId) {
        this.orderTabId = orderTabId;
    }

    public void setOrderTabName(String orderTabName) {
        this.orderTabName = orderTabName;
    }
}
