/*
 * Requests the report list with the member's token and no parameters, and hands the answer's list
 * to the view as returned. refreshComplete runs first on both outcomes, so the refresh indicator
 * stops whether the load succeeds or fails. A failure then shows the server's message, and a
 * detached view gets no call.
 */
package com.seltavik.jkehrvip.modules.health.report.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.health.report.model.PhysicalReport;
import com.seltavik.jkehrvip.modules.health.report.view.ReportListView;

/**
 * Loads the member's examination reports.
 */
public class ReportListPresenter extends BasePresenter<ReportListView> {

    public ReportListPresenter(ReportListView view) {
        super(view);
    }

    public void getReportListData() {
        HttpClient.getInstance().httpGetWithToken(ApiUrls.REPORT_LIST, null, new HttpCallback<PhysicalReport>() {
            @Override
            public void onSuccess(PhysicalReport result) {
                if (isViewAttached()) {
                    getView().refreshComplete();
                    getView().setReportListData(result.getList());
                }
            }

            @Override
            public void onFailure(PhysicalReport result) {
                if (isViewAttached()) {
                    getView().refreshComplete();
                    getView().showMessage(result.getMessage());
                }
            }
        });
    }
}
