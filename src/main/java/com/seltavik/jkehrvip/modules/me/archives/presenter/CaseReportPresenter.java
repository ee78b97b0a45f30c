/*
 * Uploads a batch of image files as a case report of a given archive type, showing progress on the
 * view and, on success, posting two EventBus events on the default bus.
 */
package com.seltavik.jkehrvip.modules.me.archives.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.archives.view.CaseReportView;
import com.seltavik.jkehrvip.modules.me.archives.state.ArchivePlaceholder;
import com.seltavik.jkehrvip.modules.me.archives.state.ArchiveType;
import com.seltavik.jkehrvip.utils.PreferenceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CaseReportPresenter extends BasePresenter<CaseReportView> {

    public CaseReportPresenter(CaseReportView view) {
        super(view);
    }

    public void uploadCaseReport(final int archiveType, List<File> files) {
        final CaseReportView view = getView();
        if (view != null) {
            view.showLoading();
        }


        Map<String, Object> params = new HashMap<>();
        params.put("memberId", PreferenceUtils.getInstance().getInt("memberId", -1));
        params.put("type", archiveType);
        // The file list travels in the same map as the form fields, and httpPostFilesWithParams is
        // given the media type "image/jpeg" for the files.
        params.put("imgs", files);

        HttpClient.getInstance().httpPostFilesWithParams(ApiUrls.UPLOAD_REPORT, params, "image/jpeg", new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The view captured when the upload began is tested only for null, not for
                // attachment, before these calls.
                if (view != null) {
                    view.hideLoading();
                    view.showMessage("上传成功");
                    ArchiveType type = new ArchiveType();
                    type.setType(archiveType);
                    // The ArchiveType event carries the uploaded type and is posted first, then an
                    // ArchivePlaceholder; both are posted only when the captured view is non-null.
                    EventBus.getDefault().post(type);
                    EventBus.getDefault().post(new ArchivePlaceholder());
                }

            }

            @Override
            public void onFailure(BaseResponse response) {
                if (view != null) {
                    view.hideLoading();
                    view.showMessage(response.getMessage());
                }
            }
        });
    }

}
