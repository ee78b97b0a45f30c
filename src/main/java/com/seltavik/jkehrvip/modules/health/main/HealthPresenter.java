/*
 * Fetches the latest vital sign record and the health summary with authenticated GET requests and
 * hands each result to HealthView. Both methods capture the view before the request is sent. In
 * the callback they deliver results only while isViewAttached still reports true, so a response
 * that arrives after the screen has detached is dropped without touching the view.
 */
package com.seltavik.jkehrvip.modules.health.main;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.health.main.data.HealthInfo;
import com.seltavik.jkehrvip.modules.health.manager.model.VitalSignInfo;

public class HealthPresenter extends BasePresenter<HealthView> {

    public HealthPresenter(HealthView view) {
        super(view);
    }

    /**
     * Shows no loading indicator. On success the whole response goes to setVitalSignNewInfo, and
     * on failure only its message is shown.
     */
    public void getVitalSignNewInfo(){
        final HealthView view = getView();
        HttpClient.getInstance().httpGetWithToken(ApiUrls.VITAL_SIGN_NEW_INFO, null, new HttpCallback<VitalSignInfo>() {
            @Override
            public void onSuccess(VitalSignInfo response) {
                if (isViewAttached()) {
                    view.setVitalSignNewInfo(response);
                }
            }
            @Override
            public void onFailure(VitalSignInfo response) {
                if (isViewAttached()) {
                    view.showMessage(response.getMessage());
                }
            }
        });
    }

    public void pullHealthData(){
        final HealthView view = getView();
        // showLoading runs before the request. Both callback branches call hideLoading, but only
        // while the view is still attached, so a detached view is never told to hide it.
        view.showLoading();
        // The null argument sends the request with no extra parameters. The response type
        // HealthInfo tells the callback which model to read the body into.
        HttpClient.getInstance().httpGetWithToken(ApiUrls.HEALTH_DATA, null, new HttpCallback<HealthInfo>() {
            @Override
            public void onSuccess(HealthInfo response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.setHealthData(response);
                }
            }

            @Override
            public void onFailure(HealthInfo response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(response.getMessage());
                }
            }
        });
    }
}
