/*
 * Posts one heart-rate reading with the user's token. When the server accepts it, a
 * HomeRefreshEvent goes out on the default EventBus and the view is told to close. On failure the
 * view shows the server's message and stays open.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.heartrate.measureresult;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.http.HttpError;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.home.event.HomeRefreshEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps a measured heart rate with the account's readings.
 */
public class ResultHeartRatePresenter extends BasePresenter<ResultHeartRateView> {

    public ResultHeartRatePresenter(ResultHeartRateView view) {
        super(view);
    }

    /** times: beats per minute; createTime: when it was measured, in ms. */
    public void uploadHeartRate(int times, long createTime) {
        final ResultHeartRateView view = getView();
        Map<String, Object> params = new HashMap<>();
        // The same sourceType 0 is sent for every reading this presenter uploads.
        params.put("sourceType", 0);
        params.put("times", times);
        // createTime goes out as given: the epoch milliseconds the activity recorded at load.
        params.put("createTime", createTime);
        view.showLoading();
        HttpClient.getInstance().httpPostWithToken(ApiUrls.HEART_RATE_UPLOAD, params, new HttpCallback<HttpError>() {
            @Override
            public void onSuccess(HttpError response) {
                // Posted before the attachment check, so subscribers learn of the new reading even
                // if this page has already gone.
                EventBus.getDefault().post(new HomeRefreshEvent());
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage("保存成功");
                    // heartRateSaved comes last, after the message, because the view finishes when
                    // it is called.
                    view.heartRateSaved();
                }
            }

            @Override
            public void onFailure(HttpError response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // The view is not closed here, so the user can tap save again.
                    view.showMessage(response.getMessage());
                }
            }
        });
    }
}
