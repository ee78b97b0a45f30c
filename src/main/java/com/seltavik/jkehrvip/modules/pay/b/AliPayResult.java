/*
 * Wraps the result map that the Alipay SDK's payV2 returns, copying its three entries once in the
 * constructor.
 */
package com.seltavik.jkehrvip.modules.pay.b;

import java.util.Map;

/**
 * 支付宝支付结果：the answer of the Alipay app; resultStatus 9000 means paid.
 */
public class AliPayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    /**
     * A key missing from the map leaves its field null; PayPresenter treats that the same as any
     * status other than 9000.
     */
    public AliPayResult(Map<String, String> answer) {
        resultStatus = answer.get("resultStatus");
        result = answer.get("result");
        memo = answer.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
