/*
 * Requests the detail of one exam item group within a report and passes it to the view.
 * loadExaItemDetail shows loading and sends physicalId and modelCode through httpGetWithToken. On
 * either callback it hides loading, then shows the error message or passes on the parsed
 * ExaItemDetailData.
 */
package com.seltavik.jkehrvip.modules.me.report.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpManager;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.report.model.ExaItemDetailData;
import com.seltavik.jkehrvip.modules.me.report.view.ExaItemDetailView;

import java.util.HashMap;
import java.util.Map;

public class ExaItemDetailPresenter extends BasePresenter<ExaItemDetailView> {

    public ExaItemDetailPresenter(ExaItemDetailView view) {
        super(view);
    }

    public void loadExaItemDetail(long physicalId, String modelCode) {
        // The view is captured before the request starts. Each callback checks isViewAttached
        // again, so nothing is written to a view that detached while the request was running.
        final ExaItemDetailView view = getView();
        if (isViewAttached()) {
            view.showLoading();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("physicalId", physicalId);
        params.put("modelCode", modelCode);
        HttpManager.getInstance().httpGetWithToken(ApiUrls.EXAM_ITEM_DETAIL, params, new HttpCallback<ExaItemDetailData>() {
            @Override
            public void onFailure(ExaItemDetailData data) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // The failure path reads its message from the same response type that the
                    // success path delivers.
                    view.showMessage(data.getMessage());
                }
            }

            @Override
            public void onSuccess(ExaItemDetailData data) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.setExaItemDetail(data);
                }
            }
        });
    }
}
