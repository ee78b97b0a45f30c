/*
 * Loads the data for one report's detail screen and downloads its PDF into the app cache.
 * getReportDetailData and getPhysicalModelList each send physicalId through httpGetWithToken and
 * pass the parsed result to the view. loadPdfReport downloads the file with OkDownload and gives
 * its local path to showPdfReport when it completes. Every download uses one fixed path in the
 * cache directory. The file is deleted after a download error, after a cancel, and in onDestroy,
 * which also cancels the most recently started task.
 */
package com.seltavik.jkehrvip.modules.me.report.presenter;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;

import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpManager;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.report.model.PhysicalBaseData;
import com.seltavik.jkehrvip.modules.me.report.model.PhysicalModel;
import com.seltavik.jkehrvip.modules.me.report.view.ReportDetailView;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ReportDetailPresenter extends BasePresenter<ReportDetailView> {

    /**
     * Holds only the most recent task, because each loadPdfReport call replaces it; onDestroy
     * cancels this one.
     */
    private DownloadTask downloadTask;

    /**
     * Built once in the constructor from the application context's cache directory, so every call
     * uses the same path.
     */
    private final String cacheDir;
    private final String fileName;
    private final String filePath;

    public ReportDetailPresenter(ReportDetailView view) {
        super(view);
        cacheDir = SeltaVikVipApplication.getContext().getCacheDir().getPath();
        fileName = "体检报告.pdf";
        // Every download writes to this same file, so a new download replaces the previous PDF.
        filePath = cacheDir + File.separator + fileName;
    }

    /**
     * 删除pdf文件
     */
    private void deletePdfFile() {
        File file = new File(filePath);
        if (file.exists()) {
            // The result of delete is ignored, so a file that cannot be removed stays in the
            // cache.
            file.delete();
        }
    }

    /**
     * 获取体格检查项实体
     */
    public void getPhysicalModelList(int physicalId) {
        // Follows the same attach-check pattern as getReportDetailData, but hands a PhysicalModel
        // to setPhysicalModelData.
        final ReportDetailView view = getView();
        if (isViewAttached()) {
            view.showLoading();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("physicalId", physicalId);
        HttpManager.getInstance().httpGetWithToken(ApiUrls.PHYSICAL_MODEL_LIST, params, new HttpCallback<PhysicalModel>() {
            @Override
            public void onFailure(PhysicalModel data) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(data.getMessage());
                }
            }

            @Override
            public void onSuccess(PhysicalModel data) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.setPhysicalModelData(data);
                }
            }
        });
    }

    /**
     * 获取报告详情基础数据
     */
    public void getReportDetailData(int physicalId) {
        final ReportDetailView view = getView();
        if (isViewAttached()) {
            view.showLoading();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("physicalId", physicalId);
        HttpManager.getInstance().httpGetWithToken(ApiUrls.REPORT_DETAIL, params, new HttpCallback<PhysicalBaseData>() {
            @Override
            public void onFailure(PhysicalBaseData data) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(data.getMessage());
                }
            }

            @Override
            public void onSuccess(PhysicalBaseData data) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.setPhysicalBaseData(data);
                }
            }
        });
    }

    /**
     * 下载pdf报告
     *
     * @param pdfUrl pdf报告url
     */
    public void loadPdfReport(String pdfUrl) {
        final ReportDetailView view = getView();
        // setMinIntervalMillisCallbackProcess limits progress callbacks to one every 30 ms.
        // setPassIfAlreadyCompleted(false) makes the task download again even when a completed
        // file already exists at the path.
        downloadTask = new DownloadTask.Builder(pdfUrl, cacheDir, fileName)
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .build();
        downloadTask.enqueue(new DownloadListener3() {
            @Override
            protected void started(@NonNull DownloadTask task) {
                if (isViewAttached()) {
                    view.showLoading();
                }
            }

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
            protected void error(@NonNull DownloadTask task, @NonNull Exception realCause) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.showMessage(realCause.getMessage());
                    // Removes the partial file so it is not left in the cache. This happens only
                    // while the view is attached.
                    deletePdfFile();
                }
            }

            @Override
            protected void completed(@NonNull DownloadTask task) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // filePath is cacheDir plus fileName, the same values given to the builder, so
                    // it points at the file just written.
                    view.showPdfReport(filePath);
                }
            }

            @Override
            protected void canceled(@NonNull DownloadTask task) {
                if (isViewAttached()) {
                    view.hideLoading();
                    // This branch also runs when onDestroy cancels the task. Once the view has
                    // detached it skips the delete, and onDestroy deletes the file itself instead.
                    deletePdfFile();
                }
            }

            @Override
            protected void warn(@NonNull DownloadTask task) {
            }
        });
    }

    /**
     * 页面销毁，清除缓存
     */
    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // The task is cancelled before the delete so the download stops writing to the file that
        // is about to be removed.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        deletePdfFile();
    }
}
