/*
 * Pairs a connection listener with a data listener. Both are fixed at construction, and neither is
 * checked for null.
 */
package com.torvolio.temp.connector.bean;

import com.torvolio.temp.connector.callback.ConnectionListener;
import com.torvolio.temp.connector.callback.ErrorListener;

/**
 * 一个连接的监听
 */
public class ConnectionInfo {
    private final ConnectionListener connectionListener;
    private final ErrorListener errorListener;

    public ConnectionInfo(ConnectionListener connectionListener, ErrorListener errorListener) {
        this.connectionListener = connectionListener;
        this.errorListener = errorListener;
    }
}
