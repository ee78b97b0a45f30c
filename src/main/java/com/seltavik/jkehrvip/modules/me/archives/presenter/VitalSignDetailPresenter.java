/*
 * Fetches one vital sign's readings with the member's token and hands either the list or the
 * failure message to VitalSignDetailView.
 */
package com.seltavik.jkehrvip.modules.me.archives.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.archives.model.VitalSignRecord;
import com.seltavik.jkehrvip.modules.me.archives.view.VitalSignDetailView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the member's readings of one vital sign.
 */
public class VitalSignDetailPresenter extends BasePresenter<VitalSignDetailView> {

    public VitalSignDetailPresenter(VitalSignDetailView view) {
        super(view);
    }

    /** type: 1 blood pressure, 2 body fat, 3 heart rate, 4 blood sugar, 5 weight, 6 sport, 7 sleep. */
    public void getVitalSignRecords(int type) {
        Map<String, Object> params = new HashMap<>();
        // The sign's number goes out as the "type" request parameter.
        params.put("type", type);
        HttpClient.getInstance().httpGetWithToken(ApiUrls.VITAL_SIGN_RECORDS, params, new HttpCallback<VitalSignRecord>() {
            @Override
            public void onSuccess(VitalSignRecord response) {
                // The answer can arrive after the screen is gone, so the view is touched only
                // while it is attached.
                if (isViewAttached()) {
                    // The refresh is closed before the rows are set, on both outcomes, so an
                    // answered pull does not leave the spinner running.
                    getView().refreshComplete();
                    getView().setVitalSignRecords(response.getList());
                }
            }

            @Override
            public void onFailure(VitalSignRecord response) {
                if (isViewAttached()) {
                    getView().refreshComplete();
                    getView().showMessage(response.getMessage());
                }
            }
        });
    }
}
