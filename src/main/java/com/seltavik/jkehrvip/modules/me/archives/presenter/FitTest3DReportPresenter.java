/*
 * Fetches the 3D fit-test report with no parameters and passes its list to the view, ending the
 * view's refresh on either outcome.
 */
package com.seltavik.jkehrvip.modules.me.archives.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.archives.view.FitTest3DReportView;
import com.seltavik.jkehrvip.modules.me.archives.model.FitTest3DReport;

public class FitTest3DReportPresenter extends BasePresenter<FitTest3DReportView> {

    public FitTest3DReportPresenter(FitTest3DReportView view) {
        super(view);
    }

    public void pull3DReportData() {
        // No view is captured here; each callback asks getView() afresh, so the result goes to the
        // view held by the presenter when the response arrives.
        HttpClient.getInstance().httpGetWithToken(ApiUrls.FIT_TEST_3D_REPORT, null, new HttpCallback<FitTest3DReport>() {
            @Override
            public void onSuccess(FitTest3DReport response) {
                // Refresh completion is signalled through getView() after the attachment check,
                // on both success and failure.
                if (isViewAttached()) {
                    getView().onRefreshComplete();
                    getView().set3DReportData(response.getList());
                }
            }

            @Override
            public void onFailure(FitTest3DReport response) {
                // Failure shows the server message and leaves the displayed data untouched.
                if (isViewAttached()) {
                    getView().onRefreshComplete();
                    getView().showMessage(response.getMessage());
                }
            }
        });
    }
}
