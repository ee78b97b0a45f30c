package com.evmero.protocol.c.a;

/**
 * Outcome of enabling the watch's notifications: 0 on success.
 */
public interface NotifyResponse {

    void notifyState(int state);
}
