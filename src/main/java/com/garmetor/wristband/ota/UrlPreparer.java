/*
 * Resolves a firmware source string into a usable file path for a PreparerListener. Strings
 * starting with "http" are handed to FileDownloader, and the download result returns through
 * downloadListener. Any other string is treated as a local path and must exist, be readable and
 * end in ".bin" or ".zip". Every outcome leaves through notifyPrepared or notifyError, which do
 * nothing after release has cleared the listener.
 */
package com.garmetor.wristband.ota;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garmetor.wristband.ota.download.FileDownloader;

import java.io.File;

class UrlPreparer implements Preparer {

    private FileDownloader downloader;
    private PreparerListener listener;

    public UrlPreparer(Context context) {
        downloader = new FileDownloader(context);
        // The listener is attached once here, so every download started by prepare reports to the
        // same callbacks.
        downloader.setListener(downloadListener);
    }

    private FileDownloader.DownloadListener downloadListener = new FileDownloader.DownloadListener() {

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onCompleted(@NonNull String filePath) {
            notifyPrepared(filePath);
        }

        @Override
        public void onCanceled() {

        }

        @Override
        public void onError(int errorCode) {
            // Only ERROR_DOWNLOAD_FAILED maps to 22; invalid URL, storage, space and connection
            // errors all collapse into 21.
            switch (errorCode) {
                case FileDownloader.ERROR_DOWNLOAD_FAILED:
                    notifyError(22);
                    break;
                default:
                    notifyError(21);
                    break;
            }
        }

    };

    @Override
    public void setListener(PreparerListener listener) {
        this.listener = listener;
    }

    @Override
    public void prepare(String dataString) {
        if (TextUtils.isEmpty(dataString)) {
            notifyError(17);
            return;
        }
        // Any string beginning with "http", including "https" URLs, is downloaded; everything else
        // is checked as a local path.
        if (dataString.startsWith("http") || dataString.startsWith("http")) {
            downloader.start(dataString);
        } else {
            checkLocalFile(dataString);
        }
    }

    private void checkLocalFile(String dataString) {
        File file = null;
        try {
            file = new File(dataString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // file can only be null if the File constructor threw; a missing file gives error 18.
        if (file == null || !file.exists()) {
            notifyError(18);
            return;
        }
        if (!file.canRead()) {
            notifyError(19);
            return;
        }
        final String filename = file.getName();
        // The suffix check is case-sensitive, so "fw.BIN" is rejected with error 20.
        boolean binFile = filename.endsWith(".bin") || filename.endsWith(".zip");
        if (binFile) {
            notifyPrepared(dataString);
        } else {
            notifyError(20);
        }
    }

    private void notifyPrepared(String dataString) {
        if (listener != null) {
            listener.onPrepared(dataString);
        }
    }

    private void notifyError(int errorCode) {
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    @Override
    public void release() {
        // The listener is cleared first, so callbacks from the download that release cancels reach
        // nobody.
        listener = null;
        downloader.release();
    }
}
