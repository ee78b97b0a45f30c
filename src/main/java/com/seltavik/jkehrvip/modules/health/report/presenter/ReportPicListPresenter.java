/*
 * Requests the pictures of one report with the member's token, sending the id as "reportId". Both
 * outcomes end the refresh first, and a failure then shows the server's message.
 */
package com.seltavik.jkehrvip.modules.health.report.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.health.report.model.ReportImage;
import com.seltavik.jkehrvip.modules.health.report.view.ReportPicListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the pictures of an uploaded report.
 */
public class ReportPicListPresenter extends BasePresenter<ReportPicListView> {

    public ReportPicListPresenter(ReportPicListView view) {
        super(view);
    }

    public void loadCaseReportsByType(int reportId) {
        Map<String, Object> params = new HashMap<>();
        params.put("reportId", reportId);
        HttpClient.getInstance().httpGetWithToken(ApiUrls.REPORT_PICTURES, params, new HttpCallback<ReportImage>() {
            @Override
            public void onSuccess(ReportImage result) {
                if (isViewAttached()) {
                    getView().refreshComplete();
                    // A missing list becomes an empty one, so after a success the view always gets
                    // a list, even if the server sent none.
                    getView().setCaseReports(result.getList() != null ? result.getList() : new ArrayList<>());
                }
            }

            @Override
            public void onFailure(ReportImage result) {
                // A detached view gets neither call.
                if (isViewAttached()) {
                    getView().refreshComplete();
                    getView().showMessage(result.getMessage());
                }
            }
        });
    }
}
