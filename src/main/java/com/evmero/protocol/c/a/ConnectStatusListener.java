package com.evmero.protocol.c.a;

/**
 * Link state of one watch: status 16 connected, 32 disconnected.
 */
public interface ConnectStatusListener {

    void onConnectStatusChanged(String mac, int status);
}
