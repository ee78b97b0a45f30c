package com.seltavik.jkehrvip.modules.pay.a;

/**
 * The name PaySuccessActivity posts {@link com.seltavik.jkehrvip.modules.pay.event.PayRefreshEvent}
 * under; the order screens hear it through the superclass.
 */
public class PayRefreshEvent extends com.seltavik.jkehrvip.modules.pay.event.PayRefreshEvent {
}
