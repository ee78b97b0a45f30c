package com.seltavik.jkehrvip.c;

/**
 * The name SmartButlerActivity uses for {@link com.seltavik.jkehrvip.helper.UserLoginApi}.
 */
public class UserLoginApi extends com.seltavik.jkehrvip.helper.UserLoginApi {
}
