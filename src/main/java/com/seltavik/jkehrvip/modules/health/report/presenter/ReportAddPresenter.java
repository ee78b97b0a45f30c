/*
 * Puts the five form values into one parameter map, with the picture files under "imgs", and posts
 * it through HttpClient's file upload with the type image/jpeg. The loading indicator shown first
 * is hidden on either outcome, but only while the view is still attached; success calls
 * addReportSuccess, and failure shows the server's message.
 */
package com.seltavik.jkehrvip.modules.health.report.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.health.report.view.ReportAddView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads a report the member took elsewhere: who was examined, where and when, and its pictures.
 */
public class ReportAddPresenter extends BasePresenter<ReportAddView> {

    public ReportAddPresenter(ReportAddView view) {
        super(view);
    }

    /** sex: 0 man, 1 woman; time: "yyyy-MM-dd". */
    public void addReport(String name, int sex, String hospital, String time, List<File> pictures) {
        getView().showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("physicalName", name);
        params.put("physicalSex", sex);
        params.put("physicalOrganization", hospital);
        params.put("physicalDate", time);
        params.put("imgs", pictures);
        HttpClient.getInstance().httpPostFilesWithParams(ApiUrls.ADD_REPORT, params, "image/jpeg", new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // A view detached before the answer gets no call, so nothing touches a finished
                // activity.
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().addReportSuccess();
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showMessage(response.getMessage());
                }
            }
        });
    }
}
