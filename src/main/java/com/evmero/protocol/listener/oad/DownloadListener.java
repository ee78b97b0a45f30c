/*
 * Gets progress from HttpClient.downloadFile, 0..1 when the length is known, then onFinish.
 */
package com.evmero.protocol.listener.oad;

public interface DownloadListener {

    void onProgress(float progress);

    void onFinish();
}
