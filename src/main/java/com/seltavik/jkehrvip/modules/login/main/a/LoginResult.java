package com.seltavik.jkehrvip.modules.login.main.a;

/**
 * The name SmartButlerActivity uses for {@link com.seltavik.jkehrvip.modules.login.main.model.LoginResult}.
 * It is the most derived of the names, so the WeChat login parses its answer as this class and
 * every caller can take it.
 */
public class LoginResult extends com.seltavik.jkehrvip.modules.login.main.model.LoginResult {
}
