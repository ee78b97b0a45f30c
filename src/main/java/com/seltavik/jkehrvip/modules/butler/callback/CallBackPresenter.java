/*
 * Sends one authenticated POST with no parameters to book the call-back. On success the server's
 * message is shown and the view moves to the main screen; on failure only the message is shown.
 */
package com.seltavik.jkehrvip.modules.butler.callback;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.http.HttpError;
import com.seltavik.jkehrvip.modules.base.BasePresenter;

import java.util.HashMap;

/**
 * Books the signed manager's call-back to the account's phone.
 */
public class CallBackPresenter extends BasePresenter<CallBackView> {

    public CallBackPresenter(CallBackView view) {
        super(view);
    }

    public void submitCallBackResult() {
        // The view is taken once up front and is used in the callbacks only while isViewAttached()
        // holds, so an answer that arrives after the page is gone touches nothing.
        final CallBackView view = getView();
        view.showLoading();
        HttpClient.getInstance().httpPostWithToken(ApiUrls.BUTLER_CALL_BACK, new HashMap<String, Object>(), new HttpCallback<HttpError>() {
            @Override
            public void onSuccess(HttpError response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(response.getMessage());
                    view.startMain();
                }
            }

            @Override
            public void onFailure(HttpError response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(response.getMessage());
                }
            }
        });
    }
}
