package com.seltavik.jkehrvip.http;

/**
 * The answer to a request, on the main thread, parsed into the type this callback names. A failure
 * (another code than 200, or no answer) comes as a T holding the message to show.
 */
public interface HttpCallback<T> {
    void onSuccess(T data);

    void onFailure(T data);
}
