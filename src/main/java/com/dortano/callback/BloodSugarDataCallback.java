package com.dortano.callback;

/**
 * Readings and meter states. Status: 1 strip inserted, 2 testing, 3 reading delivered, 4 shutting
 * down, 5 off.
 */
public interface BloodSugarDataCallback<T> {
    void onReceiveSucess(T data);

    void onReceiveSyncData(T data);

    void onStatusChange(int status);
}
