package com.seltavik.jkehrvip.c.a;

import com.seltavik.jkehrvip.modules.login.main.a.LoginResult;

/**
 * The name SmartButlerActivity uses for {@link com.seltavik.jkehrvip.helper.callback.LoginCallback},
 * with the answer under its name login.main.a.LoginResult, which the login parses it as.
 */
public interface LoginCallback extends com.seltavik.jkehrvip.helper.callback.LoginCallback {
    void onFailure(LoginResult loginResult);

    void onSuccess(LoginResult loginResult);

    @Override
    default void onFailure(com.seltavik.jkehrvip.modules.login.main.model.LoginResult loginResult) {
        onFailure((LoginResult) loginResult);
    }

    @Override
    default void onSuccess(com.seltavik.jkehrvip.modules.login.main.model.LoginResult loginResult) {
        onSuccess((LoginResult) loginResult);
    }
}
