/*
 * Asks the server which history sections are filled in and hands the list to the view.
 */
package com.seltavik.jkehrvip.modules.health.manager.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.health.manager.view.HealthHistoriesView;
import com.seltavik.jkehrvip.modules.me.archives.model.HealthItem;

/**
 * Loads which history sections of the member are filled in.
 */
public class HealthHistoriesPresenter extends BasePresenter<HealthHistoriesView> {

    public HealthHistoriesPresenter(HealthHistoriesView view) {
        super(view);
    }

    public void getHealthStatus() {
        HttpClient.getInstance().httpGetWithToken(ApiUrls.HEALTH_STATUS, null, new HttpCallback<HealthItem>() {
            @Override
            public void onSuccess(HealthItem response) {
                // A missing list leaves the view untouched, as does a view that has gone away.
                if (isViewAttached() && response.getList() != null) {
                    getView().setHealthStatus(response.getList());
                }
            }

            @Override
            public void onFailure(HealthItem response) {
                // A failure only shows the server's message.
                if (isViewAttached()) {
                    getView().showMessage(response.getMessage());
                }
            }
        });
    }
}
