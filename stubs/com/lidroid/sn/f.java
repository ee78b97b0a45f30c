/*
 * Stand-in for part of com.lidroid.sn, the obfuscated ORM and HTTP library that the dortano SDK
 * (com.dortano.upload) was built on. No registry reached here serves it, so this does its work for
 * those callers: SQLite storage of annotated classes and HTTP requests with callbacks.
 */
package com.lidroid.sn;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.sn.exception.HttpException;
import com.lidroid.sn.http.a.d;
import com.lidroid.sn.http.client.HttpRequest;
import com.lidroid.sn.http.h;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends requests on a background thread and reports each outcome on the main thread; a 2xx
 * response's body (as text) is a success, anything else a failure.
 */
public class f {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public <T> void send(final HttpRequest.HttpMethod method, final String url,
                         final com.lidroid.sn.http.f params, final d<T> callback) {
        new Thread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                int code = 0;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method.name());
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (params.getBodyEntity() != null) {
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            Object body = params.getBodyEntity();
                            body.getClass().getMethod("writeTo", OutputStream.class).invoke(body, out);
                        }
                    }
                    code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            body.write(buffer, 0, n);
                        }
                        in.close();
                    }
                    connection.disconnect();
                    final String text = body.toString("UTF-8");
                    if (code / 100 == 2) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(new h<T>((T) text));
                            }
                        });
                        return;
                    }
                    fail(callback, new HttpException(code + " " + text, null), text);
                } catch (final Exception e) {
                    fail(callback, new HttpException(e.getMessage(), e), String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    private static <T> void fail(final d<T> callback, final HttpException error, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error, msg);
            }
        });
    }
}
