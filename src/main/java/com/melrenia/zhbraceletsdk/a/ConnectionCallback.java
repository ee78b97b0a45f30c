/*
 * Callbacks for a band connection succeeding, failing or dropping.
 */
package com.melrenia.zhbraceletsdk.a;

public interface ConnectionCallback {
    public void onConnect();

    public void onConnectFailed();

    public void onDisconnect();
}
