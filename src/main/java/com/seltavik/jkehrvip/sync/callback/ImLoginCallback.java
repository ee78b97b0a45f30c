package com.seltavik.jkehrvip.sync.callback;

/**
 * The answer to a chat login: whether the contact is online (1) or not (0), the contact's
 * greeting and the contact's avatar; or why the login failed.
 */
public interface ImLoginCallback {
    void onSuccess(int onlineState, String greet, String contactAvatar);

    void onFailure(String msg);
}
