/*
 * Stand-in for the Alipay client SDK (com.alipay.sdk.app.PayTask), which is not served here
 * (refused as a Maven package): a payment service gets a plain stand-in. No money moves: payV2
 * answers as the Alipay app does when its user leaves the cashier without paying (6001), unless a
 * test has said how the next payment ends (answerNext), as the user in the Alipay app would.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> next;

    public PayTask(Activity activity) {
    }

    /** How the next payment ends: its resultStatus (9000 paid), result text and memo. */
    public static synchronized void answerNext(String resultStatus, String result, String memo) {
        next = new HashMap<>();
        next.put("resultStatus", resultStatus);
        next.put("result", result);
        next.put("memo", memo);
    }

    /** Pays the signed order string; blocks until the payment ends, so not on the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            Map<String, String> answer = next;
            next = null;
            if (answer != null) {
                return answer;
            }
        }
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "6001");
        answer.put("result", "");
        answer.put("memo", "用户中途取消");
        return answer;
    }
}
