/*
 * Runs one HTTP request on a worker thread and reports the outcome through a ResponseListener, so
 * callbacks arrive on that thread. run() asks openConnection2, which subclasses extend to set the
 * method and any body, for a fresh connection on every attempt, and on a non-200 status
 * disconnects, waits three seconds and tries again. A 200 goes to handleResponse; an exhausted
 * loop or an exception goes to notifyFail and, when caching is on and no cachePath was given, the
 * request is saved as JSON through CacheFileManager. A request built with a cachePath has that
 * entry deleted on success.
 */
package cn.jalvovio.core.lib.net.request;

import android.text.TextUtils;

import cn.jalvovio.core.lib.cache.CacheFileManager;
import cn.jalvovio.core.lib.cache.JsonConverter;
import cn.jalvovio.core.lib.task.BaseTask;
import cn.jalvovio.core.lib.util.Log2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest extends BaseTask {
    public final static int MODE_ONE = 1;
    public final static int MODE_TWO = 2;
    public final static int MODE_THREE = 3;
    /**
     * Shared by all instances and overwritten by GET and POST subclasses as they open a
     * connection; run() uses it only when no connection exists, so it reflects whichever request
     * last opened one.
     */
    public static String requestMethod = "";
    private final String TAG = getClass().getSimpleName();
    protected static final String CHARSET = "UTF-8";
    protected String userAgent = "";
    protected String url = "";
    protected int retryCount = 0;
    protected int timeout = 10000;
    /**
     * Bounds the loop in run(); the retries constructor argument goes to retryCount and does not
     * change it. With 2, up to three attempts are made.
     */
    protected int maxRetries = 2; //重试2次
    protected boolean cacheEnabled = false; // 默认废除缓存
    protected String remark = "";
    protected HashMap<String, String> headers = new HashMap<>();
    protected String requestBody;
    protected UUID uuid;
    protected String encoding;
    protected int requestId;
    protected int mark;
    protected ResponseListener listener;
    protected Object userData; // 自定义传入调用方的对象，在返回时会给调用方提供
    protected String cachePath;

    protected BaseRequest(int requestId, String url, int retries, int timeout, int mark, ResponseListener listener, Object userData, boolean cacheEnabled, String remark) {
        this(requestId, url, retries, timeout, CHARSET, mark, listener, userData, null, cacheEnabled, remark);
    }

    /**
     * Constructor for a request replayed from a cache file: listener and user data are null, so a
     * listener must be set with setOnHttpResponseListener before start if results are wanted.
     */
    protected BaseRequest(int requestId, String url, int retries, int timeout, int mark, String cachePath, boolean cacheEnabled, String remark) {
        this(requestId, url, retries, timeout, CHARSET, mark, null, null, cachePath, cacheEnabled, null);
    }

    /**
     * @param requestId  请求方的使用，和url唯一不重复确定请求
     * @param url        http url
     * @param retries    重试次数，初始为0
     * @param timeout    超时 ,单位毫秒
     * @param encoding   编码 目前使用UTF-8
     * @param mark       模块标识
     * @param listener   网络返回处理方 , 仅在最终交互请求方使用
     * @param userData   传给调用方处理，可为null
     * @param cachePath  手动传入保存的文件路径，一般情况为null
     * @param cacheState 是否支持缓存了操作，true ：保存失败未操作的请求url， false 直接废除
     */
    protected BaseRequest(int requestId, String url, int retries, int timeout, String encoding, int mark, ResponseListener listener, Object userData, String cachePath, boolean cacheState, String remark) {
        this.requestId = requestId;
        this.url = url;
        retryCount = retries;
        retryTimes = retryCount;
        this.timeout = timeout;
        uuid = UUID.randomUUID();
        this.encoding = encoding;
        this.mark = mark;
        this.userData = userData;
        this.listener = listener;
        this.cachePath = cachePath;
        this.cacheEnabled = cacheState;
        this.remark = remark;
    }

    /**
     * 创建连接，设置超时时间和请求头
     *
     * @return
     * @throws IOException
     */
    protected HttpURLConnection openConnection2() throws IOException {
        // Builds a connection without connecting; subclasses call this first and then set the
        // method and body, which must happen before the response code is read.
        URL url_connect = new URL(this.url);
        HttpURLConnection httpConn = (HttpURLConnection) url_connect.openConnection();
        // Connect and read limits are separate, so one attempt can take up to about twice timeout
        // before failing.
        httpConn.setConnectTimeout(timeout);
        httpConn.setReadTimeout(timeout);
        httpConn.setDoInput(true);
        httpConn.setUseCaches(false);
        if (headers != null) {
            for (String key : headers.keySet()) {
                httpConn.addRequestProperty(key, headers.get(key));
            }
        }
        // Header keys are matched in these two spellings only; a key such as "USER-AGENT" would
        // not stop the default from being added as well.
        if (!TextUtils.isEmpty(this.userAgent) && !headers.containsKey("User-Agent") && !headers.containsKey("user-agent")) {
            httpConn.setRequestProperty("User-Agent", this.userAgent);
        }
        if (!headers.containsKey("Content-Type") && !headers.containsKey("content-type")) {
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
        }
        httpConn.setRequestProperty("Accept-Charset", CHARSET);
        return httpConn;
    }

    protected void notifyFail(int errorType, String error, Object dataUrl) {
        if (this.listener != null) {
            listener.onHttpResponseFail(requestId, mark, errorType, error, dataUrl);
        }
    }

    /**
     * 读取响应内容并回调监听器
     */
    protected void handleResponse(HttpURLConnection connection) {
        InputStream response;
        // A 200 goes to onHttpResponseSuccess as {stateCode, response}, any other status to
        // notifyFail with the status and error body; error type 3 means a null connection, 2 a
        // JSON error, 1 anything else.
        try {
            JSONObject resObj = new JSONObject();
            if (connection != null) {
                int vCode = connection.getResponseCode();
                if (vCode == HttpURLConnection.HTTP_OK) {
                    resObj.put("stateCode", vCode);
                    response = connection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(response, CHARSET));
                    StringBuffer sb = new StringBuffer();
                    String data;
                    // Lines are rejoined with \r\n after each one, so the text always ends in \r\n
                    // and line endings are normalized: a body {"a":1} becomes "{"a":1}\r\n".
                    while ((data = rd.readLine()) != null) {
                        sb.append(data);
                        sb.append("\r\n");
                    }
                    response.close();
                    rd.close();
                    String result = new String(sb.toString());
                    if (!TextUtils.isEmpty(result)) {
                        resObj.put("response", result);
                    }
                    Log2.i(TAG, "response====ok===" + connection.getURL() + "     result" + "============" + result);
                    if (listener != null) {
                        listener.onHttpResponseSuccess(requestId, mark, resObj, userData);
                    }
                } else {// 服务端返回非200，读取错误内容
                    // run() only calls this method after a 200, so this branch is reached only by
                    // other callers. getErrorStream can return null when there is no body; the
                    // reader then throws and the outer catch reports type 1.
                    response = connection.getErrorStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(response, CHARSET));
                    StringBuffer sb = new StringBuffer();
                    String data;
                    while ((data = rd.readLine()) != null) {
                        sb.append(data);
                        sb.append("\r\n");
                    }
                    response.close();
                    rd.close();
                    String result = new String(sb.toString());
                    Log2.i(TAG, "response====error===" + result);
                    notifyFail(vCode, result, userData);
                }

            } else {
                notifyFail(3, "httpURLConnection NULL", userData);
            }
        } catch (JSONException e) {
            // json格式错误
            e.printStackTrace();
            // The number in the message comes from where this Throwable is created, so it marks
            // the catch site rather than where the failure arose.
            notifyFail(2, "http:" + new Throwable().getStackTrace()[0].getLineNumber() + ":" + e.toString(), userData);
        } catch (Throwable e) {// 其他异常
            e.printStackTrace();
            notifyFail(1, "http:" + new Throwable().getStackTrace()[0].getLineNumber() + ":" + e.toString(), userData);
        }
    }

    public BaseRequest addHeader(String header, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(header, value);
        return this;
    }

    public BaseRequest addHeaders(HashMap<String, String> headers) {
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        this.headers.putAll(headers);
        return this;
    }

    /**
     * The gate checks this request's cachePath and cacheEnabled, but the directory removed is the
     * path passed in; run() passes cachePath itself.
     */
    public void deleteUrl(String filePath) {
        // 仅在有缓存路径且允许缓存时删除
        if (!TextUtils.isEmpty(this.cachePath) && this.cacheEnabled) {
            CacheFileManager.getInstance().deleteDirectory(filePath);
        }
    }

    public ResponseListener getOnHttpResponseListener() {
        return this.listener;
    }

    /**
     * 获取需要保存到文本的数据
     *
     * @param requestType
     * @return
     */
    public String getUrlData(String requestType) {// get  : type,url,headers   post: type,url,headers,param(可空)
        // Describes the request as JSON for the cache: type, url, headers, the request id and
        // mark, plus param only when requestType is exactly "POST". A JSONException leaves
        // whatever was put so far.
        JSONObject oj = new JSONObject();
        try {
            oj.put("type", requestType);
            oj.put("url", url);
            oj.put("headers", JsonConverter.getInstance().hashMapToJson(headers));
            oj.put("", requestId);
            oj.put("mark", mark);
            if ("POST".equals(requestType)) {
                oj.put("param", requestBody);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oj.toString();
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            boolean isSuccessful;
            int errorCode;

            // 非200时等待后重试
            int currentRetry = 0;
            // isSuccessful is false after a 200 and ends the loop; after any other status it is
            // true and another attempt follows while currentRetry <= maxRetries. With maxRetries
            // 2, three failures give currentRetry 1, 2, 3, three onHttpResponseReTry calls and
            // three 3-second waits, one of them after the last attempt.
            do {
                // send request
                connection = openConnection2();
                // A network failure throws here and goes straight to the outer catch, with no
                // retry.
                errorCode = connection.getResponseCode();
                if (errorCode == HttpURLConnection.HTTP_OK) {
                    isSuccessful = false;
                } else {
                    connection.disconnect();
                    try {
                        //等待3秒
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isSuccessful = true;
                    ++currentRetry;
                    if (listener != null) {
                        listener.onHttpResponseReTry(requestId, mark, currentRetry, maxRetries);
                    }
                }
            } while (currentRetry <= maxRetries && isSuccessful);
            // After the last failed attempt the listener gets the final status with an empty
            // message, and the request is kept for replay if saveFailUrl allows.
            if (isSuccessful) {
                notifyFail(errorCode, "", userData);
                saveFailUrl(connection != null ? connection.getRequestMethod() : requestMethod);
            } else {
                // delete failed list
                handleResponse(connection);
                // A replayed cache entry is removed once it succeeds; for requests without
                // cachePath deleteUrl does nothing.
                deleteUrl(this.cachePath);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            notifyFail(1, "http:" + new Throwable().getStackTrace()[0].getLineNumber() + ":" + e.toString(), userData);
            saveFailUrl(connection != null ? connection.getRequestMethod() : requestMethod);
        }
        // Disconnects after handleResponse has read the stream; on the failure path the loop has
        // already disconnected.
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Saving requires no cachePath, so a request already replayed from a cache file is never saved
     * a second time.
     */
    public void saveFailUrl(String requestType) {
        // 仅在没有缓存路径且允许缓存时保存失败的请求
        if (TextUtils.isEmpty(this.cachePath) && this.cacheEnabled) {
            CacheFileManager.getInstance().saveUrl(getUrlData(requestType), requestType);
        }
    }

    /**
     * 设置默认或手动设置的ua
     *
     * @param ua
     * @return
     */
    public BaseRequest setUserAgent(String ua) {
        this.userAgent = ua;
        return this;
    }

    public void setOnHttpResponseListener(ResponseListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Each call starts a new thread on the same instance, so calling it twice sends the
        // request twice with shared fields.
        new Thread(this).start();
    }
}
