/*
 * Fetches the report list and delivers it to the list screen. getReportListData shows loading and
 * sends a request through httpGetWithToken with no parameters. On either outcome it hides loading
 * and calls refreshComplete, then passes on either the failure message or result.getList().
 */
package com.seltavik.jkehrvip.modules.me.report.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpManager;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.report.model.ReportListResult;
import com.seltavik.jkehrvip.modules.me.report.view.ReportListView;

public class ReportListPresenter extends BasePresenter<ReportListView> {

    public ReportListPresenter(ReportListView view) {
        super(view);
    }

    /**
     * 获取报告列表数据
     */
    public void getReportListData() {
        final ReportListView view = getView();
        if (isViewAttached()) {
            view.showLoading();
        }
        // No parameters are sent, so the request carries nothing that picks a particular report.
        HttpManager.getInstance().httpGetWithToken(ApiUrls.REPORT_LIST, null, new HttpCallback<ReportListResult>() {
            @Override
            public void onFailure(ReportListResult result) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // refreshComplete also runs on failure, so the pull-to-refresh header closes
                    // whatever the outcome.
                    view.refreshComplete();
                    view.showMessage(result.getMessage());
                }
            }

            @Override
            public void onSuccess(ReportListResult result) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.refreshComplete();
                    // Only the list inside the result reaches the view, and setReportListData
                    // handles an empty or null list by showing the empty-state frame.
                    view.setReportListData(result.getList());
                }
            }
        });
    }
}
