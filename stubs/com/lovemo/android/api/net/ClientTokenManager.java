/*
 * Stand-in for the MoSDK scale SDK (com.lovemo), which no registry reached here serves.
 * Names the listener told whether the client's token is available.
 */
package com.lovemo.android.api.net;

public class ClientTokenManager {
    public abstract static class OnClientTokenExpirationListener {
        public abstract void onTokenAvailable();

        public void onTokenInvalid(int errorCode, String errorMessage) {
        }
    }
}
