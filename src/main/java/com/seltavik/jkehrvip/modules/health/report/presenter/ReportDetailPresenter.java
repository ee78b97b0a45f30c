/*
 * Offers three independent loads. getReportDetailData shows loading and fills the base data, and
 * getPhysicalModelList fills the module list without a loading indicator. loadPdfReport downloads
 * the PDF with okdownload into one fixed file in the cache directory. The download task and
 * cacheDir are the state these methods share; onDestroy cancels the task and deletes the file, and
 * the canceled and error callbacks delete a partial file too. Every callback checks isViewAttached
 * before touching the view.
 */
package com.seltavik.jkehrvip.modules.health.report.presenter;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;
import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.health.report.bean.PhysicalBaseData;
import com.seltavik.jkehrvip.modules.health.report.bean.PhysicalModel;
import com.seltavik.jkehrvip.modules.health.report.view.ReportDetailView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads one examination report and its modules, and downloads its PDF into the app's cache, where
 * the file stays while the screen is open.
 */
public class ReportDetailPresenter extends BasePresenter<ReportDetailView> {
    /**
     * One fixed name, so each download overwrites the same cache file.
     */
    private static final String FILE_NAME = "体检报告.pdf";

    private final File cacheDir;
    /**
     * Only the most recent task is kept; a second loadPdfReport replaces the reference, and
     * onDestroy cancels just that one.
     */
    private DownloadTask downloadTask;

    public ReportDetailPresenter(ReportDetailView view) {
        super(view);
        cacheDir = SeltaVikVipApplication.getContext().getCacheDir();
    }

    public void getReportDetailData(int physicalId) {
        getView().showLoading();
        HttpClient.getInstance().httpGetWithToken(ApiUrls.REPORT_DETAIL, physicalIdParam(physicalId), new HttpCallback<PhysicalBaseData>() {
            @Override
            public void onSuccess(PhysicalBaseData data) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().setPhysicalBaseData(data);
                }
            }

            @Override
            public void onFailure(PhysicalBaseData data) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showMessage(data.getMessage());
                }
            }
        });
    }

    public void getPhysicalModelList(int physicalId) {
        HttpClient.getInstance().httpGetWithToken(ApiUrls.PHYSICAL_MODEL_LIST, physicalIdParam(physicalId), new HttpCallback<PhysicalModel>() {
            @Override
            public void onSuccess(PhysicalModel data) {
                // A success without a list reaches the view as nothing at all, with no message.
                if (isViewAttached() && data.getList() != null) {
                    getView().setPhysicalModelData(data);
                }
            }

            @Override
            public void onFailure(PhysicalModel data) {
                if (isViewAttached()) {
                    getView().showMessage(data.getMessage());
                }
            }
        });
    }

    /**
     * Builds the single-entry parameter map that both report requests send.
     */
    private static Map<String, Object> physicalIdParam(int physicalId) {
        Map<String, Object> params = new HashMap<>();
        params.put("physicalId", physicalId);
        return params;
    }

    /** Downloads the PDF afresh and hands its file to the view. */
    public void loadPdfReport(String pdfUrl) {
        downloadTask = new DownloadTask.Builder(pdfUrl, cacheDir.getPath(), FILE_NAME)
                .setPassIfAlreadyCompleted(false)
                .build();
        downloadTask.enqueue(new DownloadListener3() {
            @Override
            protected void started(@NonNull DownloadTask task) {
                if (isViewAttached()) {
                    getView().showLoading();
                }
            }

            // Connection, progress, retry and warn events are ignored; the view only sees the
            // start, the end and failure.
            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
            }

            @Override
            protected void completed(@NonNull DownloadTask task) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    // The path is rebuilt from cacheDir and FILE_NAME, the same target the task
                    // was built with.
                    getView().showPdfReport(new File(cacheDir, FILE_NAME).getPath());
                }
            }

            @Override
            protected void canceled(@NonNull DownloadTask task) {
                if (isViewAttached()) {
                    getView().hideLoading();
                }
                // Deletion runs even with no view attached, so a cancel from onDestroy still
                // removes the partial file.
                deletePdfFile();
            }

            @Override
            protected void error(@NonNull DownloadTask task, @NonNull Exception realCause) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showMessage("PDF报告下载失败");
                }
                deletePdfFile();
            }

            @Override
            protected void warn(@NonNull DownloadTask task) {
            }
        });
    }

    /**
     * The result of delete is ignored; a file that can't be removed just stays.
     */
    private void deletePdfFile() {
        File file = new File(cacheDir, FILE_NAME);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        super.onDestroy(owner);
        // Cancelling may also bring the canceled callback, which deletes again; the exists check
        // makes the second delete a no-op.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        deletePdfFile();
    }
}
