package com.evmero.protocol.c.a;

/**
 * Link state of one watch: status 16 connected, 32 disconnected.
 */
public interface a_2 {

    void onConnectStatusChanged(String mac, int status);
}
