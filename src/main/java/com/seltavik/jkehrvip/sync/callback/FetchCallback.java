package com.seltavik.jkehrvip.sync.callback;

/**
 * Progress of a device data sync: it started, a step went well (with a status text), or it failed.
 */
public interface FetchCallback {
    void onStart();

    void onSuccess(String msg);

    void onFailure(String msg);
}
