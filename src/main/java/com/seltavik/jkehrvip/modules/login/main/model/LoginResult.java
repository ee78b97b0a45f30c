package com.seltavik.jkehrvip.modules.login.main.model;

/**
 * The name the landing page uses for a login's answer, {@link ApiError}.
 */
public class LoginResult extends ApiError {
}
