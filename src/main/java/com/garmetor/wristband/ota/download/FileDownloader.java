/*
 * Downloads a file from an http or https URL into the app's external Downloads directory on a
 * background thread. It delivers progress, completion, cancellation and error codes to a
 * DownloadListener on the main thread. start validates the URL, storage and free space, names the
 * file through a FileNameGenerator (UrlFileNameGenerator by default) and reuses an existing file
 * instead of downloading again. DownloadThread writes to a ".tmp" sibling and renames it to the
 * target only after reaching end of stream. Every callback passes through ListenerHandler, which
 * reads the listener when the message is handled, so clearing it in release silences messages that
 * are already queued.
 */
package com.garmetor.wristband.ota.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.garmetor.wristband.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    public static final int ERROR_INVALID_URL = 1001;
    public static final int ERROR_NO_STORAGE = 1002;
    public static final int ERROR_CREATE_DIR = 1003;
    public static final int ERROR_CONNECTION = 1004;
    public static final int ERROR_NO_SPACE = 1005;
    public static final int ERROR_DOWNLOAD_FAILED = 1006;


    public interface DownloadListener {

        void onProgress(int progress);

        void onCompleted(@NonNull String filePath);

        void onCanceled();

        void onError(int errorCode);
    }

    public static class EmptyDownloadListener implements DownloadListener {

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onCompleted(@NonNull String filePath) {

        }

        @Override
        public void onCanceled() {

        }

        @Override
        public void onError(int errorCode) {

        }
    }

    /**
     * Static, and holds the downloader only weakly, so queued messages do not keep a released
     * FileDownloader alive; a collected downloader makes handleMessage do nothing.
     */
    private static class ListenerHandler extends Handler {
        static final int MSG_PROGRESS = 1;
        static final int MSG_COMPLETED = 2;
        static final int MSG_ERROR = 3;
        static final int MSG_CANCELED = 4;

        private WeakReference<FileDownloader> downloaderRef;

        private ListenerHandler(Looper looper, FileDownloader downloader) {
            super(looper);
            downloaderRef = new WeakReference<>(downloader);
        }

        private void sendCanceled() {
            sendEmptyMessage(MSG_CANCELED);
        }

        private void sendProgress(int progress) {
            Message msg = obtainMessage(MSG_PROGRESS);
            msg.arg1 = progress;
            msg.sendToTarget();
        }

        private void sendCompleted(String filePath) {
            Message msg = obtainMessage(MSG_COMPLETED);
            msg.obj = filePath;
            msg.sendToTarget();
        }

        private void sendError(int errorCode) {
            Message msg = obtainMessage(MSG_ERROR);
            msg.arg1 = errorCode;
            msg.sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            FileDownloader downloader = downloaderRef.get();
            if (downloader == null) {
                return;
            }
            // The listener is read when the message is handled, not when it is sent, so a listener
            // set or cleared in between decides who receives it.
            if (downloader.listener == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PROGRESS:
                    downloader.listener.onProgress(msg.arg1);
                    break;
                case MSG_COMPLETED:
                    downloader.listener.onCompleted((String) msg.obj);
                    break;
                case MSG_CANCELED:
                    downloader.listener.onCanceled();
                    break;
                case MSG_ERROR:
                    downloader.listener.onError(msg.arg1);
                    break;
            }
        }

    }

    private Context context;
    private DownloadListener listener;
    private ListenerHandler handler;
    private FileNameGenerator fileNameGenerator;

    private DownloadThread downloadThread;

    /**
     * Compared directly with FileUtils.getAvailableSize, so its unit is whatever that method
     * returns.
     */
    private int minStorageSpace = 20;

    public FileDownloader(Context context) {
        // Only the application context is kept, because the downloader can outlive the context it
        // was given.
        this.context = context.getApplicationContext();
        // Bound to the main looper, so listener callbacks run on the main thread even though
        // DownloadThread sends them; errors raised in start also arrive asynchronously.
        handler = new ListenerHandler(Looper.getMainLooper(), this);
    }

    /**
     * 如果存在下载任务，取消之
     */
    public void cancel() {
        // A thread that has already finished is left alone, so cancelling after completion sends
        // no onCanceled.
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.cancel2();
        }
    }

    /**
     * 释放资源，取消未结束任务，并把{@link #listener}置为空
     */
    public void release() {
        // Clearing the listener before cancelling means the onCanceled message the thread sends
        // later is dropped.
        listener = null;
        cancel();
    }

    /**
     * 设置文件名生成器
     * 用于解析url生成本地文件名
     */
    public void setFileNameGenerator(FileNameGenerator fileNameGenerator) {
        this.fileNameGenerator = fileNameGenerator;
    }

    /**
     * 设置下载监听器
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 设置外部存储可用空间下限 默认20
     * 如果可用空间小于该值，回调{@link #ERROR_NO_SPACE}错误
     *
     * @param minStorageSpace 空间大小
     */
    public void setRequestStorageSpace(int minStorageSpace) {
        this.minStorageSpace = minStorageSpace;
    }

    /**
     * 开始下载任务
     */
    public void start(String url) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("http") ||
                url.startsWith("https"))) {
            //url格式有问题
            handler.sendError(ERROR_INVALID_URL);
            return;
        }
        File[] externalDirs = ContextCompat.getExternalFilesDirs(
                context, Environment.DIRECTORY_DOWNLOADS);

        if (externalDirs == null || externalDirs.length <= 0) {
            //无外部存储器
            handler.sendError(ERROR_NO_STORAGE);
            return;
        }
        // The first entry of getExternalFilesDirs is the primary external storage.
        File saveDir = externalDirs[0];//外部存储器

        if (!saveDir.exists() && !saveDir.mkdirs()) {
            //创建存储目录失败
            handler.sendError(ERROR_CREATE_DIR);
            return;
        }

        long availableSize = FileUtils.getAvailableSize(saveDir);
        if (availableSize < minStorageSpace) {
            //存储空间小于指定值
            handler.sendError(ERROR_NO_SPACE);
            return;
        }

        if (fileNameGenerator == null) {
            fileNameGenerator = new UrlFileNameGenerator();
        }

        String filename = fileNameGenerator.getFileName(url);
        File targetFile = new File(saveDir, filename);
        // With the default generator the same URL always yields the same name, and a finished
        // download is renamed from ".tmp" only once complete, so an existing file is reported as
        // completed without using the network.
        if (targetFile.exists()) {
            //文件已经存在
            handler.sendCompleted(targetFile.getAbsolutePath());
        } else {
            // Only one download thread is tracked, so a running one is cancelled before it is
            // replaced.
            cancel();
            //开始下载任务
            downloadThread = new DownloadThread(handler, url,
                    targetFile.getAbsolutePath());
            downloadThread.start();
        }
    }

    private static class DownloadThread extends Thread {

        private ListenerHandler handler;

        private String url;
        private String filePath;

        private int progress;
        /**
         * Volatile because cancel2 writes it on the caller's thread while run reads it on the
         * download thread.
         */
        private volatile boolean cancelled;

        private DownloadThread(ListenerHandler handler, String url,
                               String filePath) {
            this.handler = handler;
            this.url = url;
            this.filePath = filePath;
        }

        /**
         * 线程不容易真正取消，使用{@link #cancelled}作为线程取消状态的标志
         */
        private void cancel2() {
            // The flag is checked after each written chunk, so the loop stops even if interrupt
            // does not unblock the read.
            cancelled = true;
            interrupt();
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // conn is null only when openConnection threw.
            if (conn == null) {
                //建立网络链接失败
                handler.sendError(ERROR_CONNECTION);
                return;
            }
            InputStream is = null;
            FileOutputStream os = null;
            try {
                // Any status other than 200 counts as a failed download; returning here still runs
                // the finally block.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    handler.sendError(ERROR_DOWNLOAD_FAILED);
                    return;
                }
                is = conn.getInputStream();

                //创建临时下载文件
                File tmpFile = new File(filePath + ".tmp");
                //获取下载文件大小
                int fileSize = conn.getContentLength();

                // FileOutputStream truncates a ".tmp" file left by an earlier attempt, so writing
                // always starts from zero.
                os = new FileOutputStream(tmpFile);

                int total = 0;
                byte[] bytes = new byte[1024];
                boolean success = false;
                int read;
                while (true) {
                    read = is.read(bytes);
                    // read returns -1 at end of stream, so max keeps the total from shrinking.
                    total += Math.max(read, 0);

                    // For fileSize 2048, after the first 1024 bytes progress is 1024 / 2048 * 100
                    // = 50; an unknown length of -1 gives a negative value, which is reported as
                    // -1.
                    progress = (int) (total / (float) fileSize * 100);
                    if (progress < 0) {
                        handler.sendProgress(-1);
                    } else {
                        handler.sendProgress(progress);
                    }

                    // The final read also sent a progress update, repeating the last value, before
                    // the loop ends here as a success.
                    if (read <= 0) {
                        success = true;
                        break;
                    }
                    os.write(bytes, 0, read);

                    // The chunk already read is written before the cancel check, so cancellation
                    // takes effect between chunks.
                    if (cancelled) {
                        success = false;
                        break;
                    }
                }
                //重命名为目标文件
                if (success) {
                    // A failed rename turns success false, so it is reported as
                    // ERROR_DOWNLOAD_FAILED unless cancelled is set.
                    success = tmpFile.renameTo(new File(filePath));
                }

                if (success) {
                    handler.sendCompleted(filePath);
                } else if (cancelled) {
                    handler.sendCanceled();
                } else {
                    handler.sendError(ERROR_DOWNLOAD_FAILED);
                }

            } catch (IOException e) {
                e.printStackTrace();
                handler.sendError(ERROR_DOWNLOAD_FAILED);
            } finally {
                // conn is non-null here because the null case returned before this try.
                conn.disconnect();
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
