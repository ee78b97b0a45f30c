/*
 * Receives the outcome of a login, success or failure, with its LoginResult.
 */
package com.seltavik.jkehrvip.helper.callback;

import com.seltavik.jkehrvip.modules.login.main.model.LoginResult;

public interface LoginCallback {
    void onFailure(LoginResult loginResult);

    void onSuccess(LoginResult loginResult);
}
