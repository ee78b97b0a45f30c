/*
 * Sends one form-encoded POST per call on a new thread, to the evmero.server base URL plus the
 * path. The body comes from HttpClient.query. The listener runs on that worker thread after the
 * connection is closed, and receives the HTTP status, or -1 on any IOException.
 */
package com.evmero.protocol.http;

import com.evmero.protocol.util.EvmeroLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Form POSTs to the vendor's server (base URL from the system property evmero.server), sent on a
 * thread of their own; the listener gets the HTTP status, or -1 when no answer came.
 */
public class HttpUtil {

    public interface ResponseListener {
        void onResonse(int code);
    }

    public void sendPost(final String path, final Map<String, String> params, final ResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(HttpClient.baseUrl() + "/" + path).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(HttpClient.query(params).getBytes("UTF-8"));
                    out.close();
                    // Error statuses such as 404 are returned here rather than thrown, so only
                    // failures to connect or send reach -1.
                    code = connection.getResponseCode();
                } catch (IOException e) {
                    EvmeroLog.e(e);
                    code = -1;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // The listener must not be null. It runs on the worker thread, so any work tied to
                // another thread must be handed back there.
                listener.onResonse(code);
            }
        }).start();
    }
}
