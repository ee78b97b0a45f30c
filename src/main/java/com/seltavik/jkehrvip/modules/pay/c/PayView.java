package com.seltavik.jkehrvip.modules.pay.c;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.pay.b.AliPayResult;
import com.seltavik.jkehrvip.modules.pay.b.PayStatusInfo;

public interface PayView extends BaseView {
    /**
     * The order's payment status, asked after WeChat reported the payment done.
     */
    void wxPaySuccessNotify(PayStatusInfo payStatusInfo);

    /**
     * Alipay's answer to a payment that went through.
     */
    void aliPaySuccessNotify(AliPayResult aliPayResult);
}
