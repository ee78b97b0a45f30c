package cn.jalvovio.core.lib.net.request;

/**
 * The answer to a request: its id (the request number), the module mark, and the result.
 */
public interface ResponseListener {
    void onHttpResponseSuccess(int requestId, int mark, Object response, Object userData);

    void onHttpResponseFail(int requestId, int mark, int errorCode, String error, Object userData);

    void onHttpResponseReTry(int requestId, int mark, int retryCount, int maxRetries);
}
