package com.dortano.handler;

public enum ConnectState {
    STATE_NON(0),
    STATE_SEARCHING(1),
    STATE_CONNECTING(2),
    STATE_PAIRING(3),
    STATE_CONNECTED(4),
    STATE_DISCONNECTING(5),
    STATE_UNSUPPORT(6);

    /** Sent as EXTRA_CONNECT_STATUS. */
    public final int value;

    ConnectState(int value) {
        this.value = value;
    }
}
