package com.seltavik.jkehrvip.modules.im.utils;

/**
 * The name BindPhoneActivity uses for {@link com.seltavik.jkehrvip.utils.StringUtils}.
 */
public class ImStringUtils extends com.seltavik.jkehrvip.utils.StringUtils {
}
