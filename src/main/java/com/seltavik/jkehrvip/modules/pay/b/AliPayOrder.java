package com.seltavik.jkehrvip.modules.pay.b;

import com.seltavik.jkehrvip.http.BaseResponse;

/**
 * 支付宝订单：the signed order string the Alipay app pays.
 */
public class AliPayOrder extends BaseResponse<AliPayOrder> {
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }
}
