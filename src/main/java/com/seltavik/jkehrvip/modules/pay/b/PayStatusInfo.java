/*
 * Holds the server's answer to a payment status query; both PayPresenter and PaySuccessPresenter
 * receive it from the same PAY_STATUS request. It has no setters, so its fields are only read.
 */
package com.seltavik.jkehrvip.modules.pay.b;

import com.seltavik.jkehrvip.http.BaseResponse;

/**
 * 订单支付状态：payStatus 0 unpaid, 1 paid; the service bought, the payment's transaction id,
 * time and channel.
 */
public class PayStatusInfo extends BaseResponse<PayStatusInfo> {
    /**
     * If nothing sets this field, the Java default 0 reads as unpaid.
     */
    private int payStatus;
    private String attrName;
    private String transactionId;
    private String createTime;
    private String channel;

    public int getPayStatus() {
        return payStatus;
    }

    public String getAttrName() {
        return attrName;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getChannel() {
        return channel;
    }
}
