/*
 * Uploads image files as an examination report of a given archive type via a multipart post,
 * toggling the view's loading state and, after success, posting an ArchiveTypeEntry with that type
 * followed by an ArchivePlaceholder on the default EventBus.
 */
package com.seltavik.jkehrvip.modules.me.archives.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.archives.view.ExaminationReportView;
import com.seltavik.jkehrvip.modules.me.archives.state.ArchivePlaceholder;
import com.seltavik.jkehrvip.modules.me.archives.state.ArchiveTypeEntry;
import com.seltavik.jkehrvip.utils.PreferenceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ExaminationReportPresenter extends BasePresenter<ExaminationReportView> {

    public ExaminationReportPresenter(ExaminationReportView view) {
        super(view);
    }

    public void uploadExaminationReport(final int archiveType, List<File> files) {
        final ExaminationReportView view = getView();
        if (view != null) {
            view.showLoading();
        }

        Map<String, Object> params = new HashMap<>();
        // memberId falls back to -1 when preferences hold none; the files ride in the map under
        // "imgs" beside the form fields.
        params.put("memberId", PreferenceUtils.getInstance().getInt("memberId", -1));
        params.put("type", archiveType);
        params.put("imgs", files);

        HttpClient.getInstance().httpPostFilesWithParams(ApiUrls.UPLOAD_REPORT, params, "image/jpeg", new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Only a null check on the view captured when the upload started guards these
                // calls; no attachment test is made.
                if (view != null) {
                    view.hideLoading();
                    view.showMessage("上传成功");
                    ArchiveTypeEntry entry = new ArchiveTypeEntry();
                    entry.setType(archiveType);
                    // Unlike the case-report upload, the type travels in an ArchiveTypeEntry, and
                    // the ArchivePlaceholder is posted after it.
                    EventBus.getDefault().post(entry);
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
