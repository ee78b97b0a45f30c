package com.seltavik.jkehrvip.modules.me.order.event;

/**
 * 退款申请提交成功
 */
public class RefundSuccessEvent {
}
