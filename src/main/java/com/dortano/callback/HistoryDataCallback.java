package com.dortano.callback;

public interface HistoryDataCallback<T> {
    /**
     * All records the meter sent for a history request, once it marks the end.
     */
    void onReceiveHistoryData(T data);
}
