/*
 * Reads and saves the member's health history for one record type: the read fills the view with
 * the HealthHistory response, and the save posts the chosen dictionary ids with a disease flag and
 * closes the screen when it succeeds.
 */
package com.seltavik.jkehrvip.modules.me.archives.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.archives.view.HealthHistoryView;
import com.seltavik.jkehrvip.modules.me.archives.model.HealthHistory;
import com.seltavik.jkehrvip.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthHistoryPresenter extends BasePresenter<HealthHistoryView> {

    public HealthHistoryPresenter(HealthHistoryView view) {
        super(view);
    }

    public void getHealthHistoryRecord(int type) {
        final HealthHistoryView view = getView();
        // Loading starts unconditionally, so the view must be attached when the read is requested.
        view.showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("memberId", PreferenceUtils.getInstance().getInt("memberId", -1));
        params.put("type", type);
        HttpClient.getInstance().httpGetWithToken(ApiUrls.HEALTH_HISTORY_RECORD, params, new HttpCallback<HealthHistory>() {
            @Override
            public void onSuccess(HealthHistory response) {
                // Loading is hidden before the attachment test; the data is handed over only if
                // the view is still attached.
                view.hideLoading();
                if (isViewAttached()) {
                    view.setHealthHistoryData(response);
                }
            }

            @Override
            public void onFailure(HealthHistory response) {
                // Failure only hides loading, whenever the view is non-null. No message is shown.
                if (view != null) {
                    view.hideLoading();
                }

            }
        });
    }

    /**
     * disesaseIds is sent as the list under "dictionaryIds" and isDiseased under "hasDisease";
     * this is a tokened POST, unlike the GET used for reading, and shows no loading indicator.
     */
    public void upLoadHealthRecord(int type, List disesaseIds, int isDiseased) {
        Map<String, Object> params = new HashMap<>();
        params.put("dictionaryIds", disesaseIds);
        params.put("type", type);
        params.put("hasDisease", isDiseased);
        params.put("memberId", PreferenceUtils.getInstance().getInt("memberId", -1));
        HttpClient.getInstance().httpPostWithToken(ApiUrls.UPLOAD_HEALTH_RECORD, params, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (isViewAttached()) {
                    // Success closes the screen through the view instead of showing a message.
                    getView().finishAcitivty();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                // Failure checks the response and the current view for null, rather than
                // attachment, before showing the server message.
                if (response != null && getView() != null) {
                    getView().showMessage(response.getMessage());
                }
            }
        });
    }
}
