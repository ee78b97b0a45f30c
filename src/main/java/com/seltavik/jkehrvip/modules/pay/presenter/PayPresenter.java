/*
 * Drives both payment channels for PayView, plus a status query for an order. The WeChat path
 * fetches a prepay order and hands a PayReq to the WeChat app, and no outcome comes back to this
 * class. The Alipay path fetches an order string, pays it on a worker thread and posts the answer
 * back to the main thread for aliPayAnswered. Every network callback touches the view only while
 * it is still attached.
 */
package com.seltavik.jkehrvip.modules.pay.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.pay.b.AliPayOrder;
import com.seltavik.jkehrvip.modules.pay.b.AliPayResult;
import com.seltavik.jkehrvip.modules.pay.b.PayStatusInfo;
import com.seltavik.jkehrvip.modules.pay.b.WxPayOrder;
import com.seltavik.jkehrvip.modules.pay.c.PayView;
import com.seltavik.jkehrvip.utils.WeChatUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order through WeChat or Alipay. The server makes the signed order; the payment app
 * answers (WeChat through WXPayEntryActivity, which posts a WxPayEvent); the server then tells
 * whether the order is paid.
 */
public class PayPresenter extends BasePresenter<PayView> {
    /**
     * This is Alipay's resultStatus for a completed payment; any other value is shown to the user
     * through memo.
     */
    private static final String ALIPAY_PAID = "9000";

    public PayPresenter(PayView view) {
        super(view);
    }

    /**
     * 微信支付：asks the server for the order's prepay and hands it to the WeChat app.
     */
    public void getWechatOrderInfo(String orderSn) {
        // Checked before any request, so without WeChat no loading indicator is shown and the
        // server is not asked.
        if (!WeChatUtil.isWXAppInstalled()) {
            getView().showMessage("请先安装微信");
            return;
        }
        final PayView view = getView();
        view.showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("orderSn", orderSn);
        HttpClient.getInstance().httpGetWithToken(ApiUrls.PAY_WECHAT_ORDER, params, new HttpCallback<WxPayOrder>() {
            @Override
            public void onSuccess(WxPayOrder order) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // The API object is made for each payment from the application context, and it
                    // is registered with APP_ID before sendReq.
                    IWXAPI api = WXAPIFactory.createWXAPI(SeltaVikVipApplication.getContext(), WeChatUtil.APP_ID, true);
                    api.registerApp(WeChatUtil.APP_ID);
                    PayReq request = new PayReq();
                    // All seven values are copied untouched, so they still match the server's
                    // sign.
                    request.appId = order.getAppid();
                    request.partnerId = order.getPartnerid();
                    request.prepayId = order.getPrepayid();
                    request.packageValue = order.getPackageValue();
                    request.nonceStr = order.getNoncestr();
                    request.timeStamp = order.getTimestamp();
                    request.sign = order.getSign();
                    // sendReq only opens WeChat; whether the payment succeeded is not known here.
                    api.sendReq(request);
                }
            }

            @Override
            public void onFailure(WxPayOrder order) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(order.getMessage());
                }
            }
        });
    }

    /**
     * 支付宝支付：asks the server for the signed order string and has the Alipay app pay it,
     * off the main thread as the app blocks until it answers.
     */
    public void getAliPayOrderInfo(String subject, String totalAmount) {
        final PayView view = getView();
        view.showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("subject", subject);
        params.put("totalAmount", totalAmount);
        HttpClient.getInstance().httpGetWithToken(ApiUrls.PAY_ALIPAY_ORDER, params, new HttpCallback<AliPayOrder>() {
            @Override
            public void onSuccess(AliPayOrder order) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // The view is cast because PayTask is built on an Activity, so a PayView used
                    // here has to be an Activity.
                    PayTask task = new PayTask((Activity) view);
                    Handler main = new Handler(Looper.getMainLooper());
                    // payV2 blocks until Alipay answers, so it runs on a new thread instead of the
                    // main thread.
                    new Thread(() -> {
                        AliPayResult result = new AliPayResult(task.payV2(order.getOrderInfo(), true));
                        // The answer is posted to the main looper because aliPayAnswered updates
                        // the view.
                        main.post(() -> aliPayAnswered(result));
                    }).start();
                }
            }

            @Override
            public void onFailure(AliPayOrder order) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(order.getMessage());
                }
            }
        });
    }

    private void aliPayAnswered(AliPayResult result) {
        // The screen may have closed while Alipay was open; in that case the answer is dropped.
        if (!isViewAttached()) {
            return;
        }
        // The constant is on the left, so a null resultStatus simply counts as not paid.
        if (ALIPAY_PAID.equals(result.getResultStatus())) {
            getView().aliPaySuccessNotify(result);
        } else {
            // memo carries Alipay's own explanation of the unpaid attempt.
            getView().showMessage(result.getMemo());
        }
    }

    /**
     * 查询微信支付结果：asks the server whether the order is paid now.
     */
    public void wxPayResult(String orderSn) {
        final PayView view = getView();
        view.showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("orderSn", orderSn);
        HttpClient.getInstance().httpGetWithToken(ApiUrls.PAY_STATUS, params, new HttpCallback<PayStatusInfo>() {
            @Override
            public void onSuccess(PayStatusInfo info) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // Success means only that the status request worked; payStatus inside info
                    // still says whether the order is paid.
                    view.wxPaySuccessNotify(info);
                }
            }

            @Override
            public void onFailure(PayStatusInfo info) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(info.getMessage());
                }
            }
        });
    }
}
