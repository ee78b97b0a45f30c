package com.zalvelio.sportwatch.ble.callback;

/**
 * Result of one command, delivered on the main thread. status is 0 on success, -1 on failure and
 * -2 when the watch did not answer in time; result is null unless status is 0.
 */
public interface ResultCallback<T> {

    void onCallback(int status, T result);
}
