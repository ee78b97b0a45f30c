/*
 * Told when a patch link is set up, lost or fails.
 */
package com.torvolio.temp.connector.callback;

/**
 * 体温贴连接状态回调
 */
public interface ConnectionListener {
    void onConnectSuccess();

    void onDisconnect();

    void onConnectFaild();
}
