/*
 * Sends blocking requests with HttpURLConnection and starts no thread of its own. sendGet fetches
 * a page under the evmero.server base URL, and downloadFile streams an absolute URL into a local
 * file. Both read through copy, which moves the data in 8 KB chunks. query builds the UTF-8 form
 * encoding that HttpUtil also uses for its POST bodies.
 */
package com.evmero.protocol.http;

import com.evmero.protocol.listener.oad.DownloadListener;
import com.evmero.protocol.util.EvmeroLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking requests to the vendor's firmware server. Its base URL is the system property
 * evmero.server; the firmware check runs on its own thread.
 */
public class HttpClient {

    /**
     * Read on every call, so setting the property later still affects the next request.
     */
    static String baseUrl() {
        return System.getProperty("evmero.server", "");
    }

    /**
     * GETs base URL + path with the parameters as a query; the body, or "" when the request fails.
     */
    public String sendGet(String path, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            // For path "check" and params {"v":"1"} this is base/check?v=1; an empty map still
            // leaves a trailing "?".
            connection = (HttpURLConnection) new URL(baseUrl() + "/" + path + "?" + query(params)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // For error statuses this throws, so they also end in the catch and return "".
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out, null, 0);
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            EvmeroLog.e(e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads url to localPath, reporting progress 0..1 while the length is known.
     */
    public void downloadFile(String url, String localPath, DownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // This is -1 when the server sends no length; copy then reports no progress instead of
            // dividing by it.
            long total = connection.getContentLength();
            File file = new File(localPath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out, listener, total);
            } finally {
                // Both streams close even if copy throws; that exception reaches the caller and
                // onFinish is skipped.
                out.close();
                in.close();
            }
            // Reached only after a full copy. The listener must not be null here.
            listener.onFinish();
        } finally {
            connection.disconnect();
        }
    }

    static String query(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Key and value are each URL-encoded as UTF-8, and a null value becomes "null"; {"a
            // b":"x&y"} gives a+b=x%26y. Entries follow the map's iteration order.
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    private static void copy(InputStream in, OutputStream out, DownloadListener listener, long total) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            done += read;
            // Progress is the fraction of bytes read so far: after the first 8192 bytes of a
            // 16384-byte body it reports 0.5.
            if (listener != null && total > 0) {
                listener.onProgress((float) done / total);
            }
        }
    }
}
