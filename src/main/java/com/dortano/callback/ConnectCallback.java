package com.dortano.callback;

public interface ConnectCallback {
    /**
     * @param resultCode 16 connected, 17 connect error
     */
    void onConnectFeedBack(int resultCode);
}
