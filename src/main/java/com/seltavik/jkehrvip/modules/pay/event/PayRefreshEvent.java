package com.seltavik.jkehrvip.modules.pay.event;

/**
 * 支付完成后刷新订单的事件
 */
public class PayRefreshEvent {
}
