/*
 * The outcome of MiaoInitApi's setup: an error code and message, or success.
 */
package com.seltavik.jkehrvip.sync.callback;

public interface InitCallback {
    void onFailure(int code, String msg);

    void onSuccess();
}
