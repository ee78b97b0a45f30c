package com.android.mltcode.blecorelib.listener;

/**
 * Automatic reconnection after a link loss: connecting is true when an attempt starts (attempt
 * counts from 1) and false when the attempts are used up.
 */
public interface AutoConnectListener {

    void onAutoConnectStateChange(boolean connecting, int attempt);
}
